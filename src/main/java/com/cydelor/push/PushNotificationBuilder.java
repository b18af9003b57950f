/*
 * Fills a NotificationCompat.Builder with custom RemoteViews layouts in four styles and loads
 * their images through Glide NotificationTarget objects, which put the bitmap into a view and
 * re-post the notification when it arrives. applyNormalStyle and applyBigStyle return the builder
 * for the caller to finish. buildBannerNotification and buildIconWithTextNotification build the
 * Notification themselves and post it from their image callbacks through showNotification, so
 * those notifications appear only after the image step ends. showNotification counts each display
 * as erp or Firebase by whether proxy is set, then posts through PushManager's
 * NotificationManager.
 */
package com.cydelor.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydelor.challenge.notch.RomUtils;
import com.cydelor.challenge.push.PushConfig;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sweetsnap.lite.snapchat.R;

public class PushNotificationBuilder {
    /**
     * Used for the package name of every layout, for resources and as Glide's context.
     */
    protected Context context;

    public PushNotificationBuilder(Context context, String md5) {
        this.context = context;
    }

    protected NotificationCompat.Builder applyNormalStyle(int notificationId, NotificationCompat.Builder builder, String smallImgUrl, String title, String msg) {

        // One layout serves as both the collapsed view and the heads-up view.
        RemoteViews bigRv = new RemoteViews(context.getPackageName(), R.layout.notify_normal);

        if (!TextUtils.isEmpty(title)) {
            bigRv.setTextViewText(R.id.tv_title, title);
            applyPrimaryTextColor(builder, bigRv, R.id.tv_title);
        }

        if (!TextUtils.isEmpty(msg)) {
            bigRv.setTextViewText(R.id.tv_desc, msg);
        } else {
            // An empty message hides the description line so no blank row remains.
            bigRv.setInt(R.id.tv_desc, "setVisibility", View.GONE);
        }

        builder.setCustomContentView(bigRv);
        builder.setCustomHeadsUpContentView(bigRv);

        // The target holds a Notification built now; when the image loads, Glide sets it into
        // iv_icon and posts that notification under notificationId, so builder settings the caller
        // makes later are not part of that post.
        NotificationTarget notificationTarget = new NotificationTarget(context,
                R.id.iv_icon,
                bigRv,
                builder.build(),
                notificationId) {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                LogUtils.logVerbose("MyFireBaseMessagingService", "onLoadFailed", new Object[0]);
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                super.onResourceReady(resource, transition);
                LogUtils.logVerbose("MyFireBaseMessagingService", "onResourceReady", new Object[0]);
            }
        };

        if (!TextUtils.isEmpty(smallImgUrl)) {
            Glide.with(context).asBitmap().load(smallImgUrl).into(notificationTarget);
        } else {
            // Without a URL the launcher icon is set directly and nothing is re-posted.
            bigRv.setImageViewResource(R.id.iv_icon, R.drawable.sn_ic_launcher);
        }
        return builder;
    }

    /**
     * getDeclaredMethod finds only a method declared on the builder's exact runtime class, not an
     * inherited one; if none exists, the exception is printed and the title keeps the layout's own
     * color.
     */
    private void applyPrimaryTextColor(NotificationCompat.Builder builder, RemoteViews views, int viewId) {
        if (builder == null) {
            return;
        }
        Class cls = builder.getClass();
        try {
            Method api11Method = cls
                    .getDeclaredMethod("setTextViewColorPrimary", RemoteViews.class, int.class);
            if (api11Method != null) {
                api11Method.invoke(builder, views, viewId);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The big layout becomes the collapsed, heads-up and expanded view. With a title or message it
     * shows the small icon, title and message; with neither, it hides the top row. A big image is
     * then shown, or its view hidden, by whether bigImgUrl is set.
     */
    @TargetApi(16)
    protected NotificationCompat.Builder applyBigStyle(int notificationId,
                                  NotificationCompat.Builder builder,
                                  String smallImgUrl,
                                  String title,
                                  String msg,
                                  String bigImgUrl) {
        RemoteViews bigRv = new RemoteViews(context.getPackageName(), R.layout.notify_big);

        builder.setCustomContentView(bigRv);
        builder.setCustomHeadsUpContentView(bigRv);
        builder.setCustomBigContentView(bigRv);

        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(msg)) {
            // Below API 16 the normal layout takes over the collapsed and heads-up views, and the
            // method returns before any big image is set.
            if (Build.VERSION.SDK_INT < 16) {
                // apply normal style
                applyNormalStyle(notificationId, builder, smallImgUrl, title, msg);
                return builder;
            } else {
                // load small img
                NotificationTarget notificationTarget = new NotificationTarget(context,
                        R.id.iv_icon,
                        bigRv,
                        builder.build(),
                        notificationId) {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        LogUtils.logVerbose("MyFireBaseMessagingService", "onLoadFailed", new Object[0]);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        super.onResourceReady(resource, transition);
                        LogUtils.logVerbose("MyFireBaseMessagingService", "onResourceReady", new Object[0]);
                    }
                };

                if (!TextUtils.isEmpty(smallImgUrl)) {
                    Glide.with(context).asBitmap().load(smallImgUrl).into(notificationTarget);
                } else {
                    // With no small URL the launcher drawable still goes through Glide, so the
                    // same target fills iv_icon.
                    Glide.with(context).asBitmap().load(R.drawable.sn_ic_launcher).into(notificationTarget);
                }
            }

            if (!TextUtils.isEmpty(title)) {
                bigRv.setTextViewText(R.id.tv_title, title);
            }
            if (!TextUtils.isEmpty(msg)) {
                bigRv.setTextViewText(R.id.tv_desc, msg);
            } else {
                bigRv.setInt(R.id.tv_desc, "setVisibility", View.GONE);
            }
        } else {
            // Below API 16, an empty title and message leave the big layout untouched.
            if (Build.VERSION.SDK_INT < 16) {
                return builder;
            }
            //hide small img, small title
            bigRv.setInt(R.id.rl_top, "setVisibility", View.GONE);
        }

        // set big img url
        if (!TextUtils.isEmpty(bigImgUrl)) {
            // The view is shown up front and again on load; each image target posts its own
            // snapshot from builder.build(), so with both a small icon and a big image the
            // notification can be posted more than once.
            bigRv.setInt(R.id.iv_img, "setVisibility", View.VISIBLE);
            NotificationTarget notificationTarget = new NotificationTarget(context,
                    R.id.iv_img,
                    bigRv,
                    builder.build(),
                    notificationId) {
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    LogUtils.logVerbose("MyFireBaseMessagingService", "onLoadFailed", new Object[0]);
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    super.onResourceReady(resource, transition);
                    LogUtils.logVerbose("MyFireBaseMessagingService", "onResourceReady", new Object[0]);

                    bigRv.setInt(R.id.iv_img, "setVisibility", View.VISIBLE);
                }
            };
            Glide.with(context).asBitmap().load(bigImgUrl).into(notificationTarget);
        } else {
            // Without a big image its view is removed, so the layout does not reserve space for
            // it.
            bigRv.setInt(R.id.iv_img, "setVisibility", View.GONE);
        }
        return builder;
    }

    /**
     * Returns null below API 16 or when url is empty, and then nothing is posted here; otherwise
     * it returns the built Notification at once, while posting waits for the image.
     */
    @TargetApi(16)
    protected Notification buildBannerNotification(final int notificationId,
                                                   NotificationCompat.Builder builder,
                                                   String url,
                                                   String msg,
                                                   final int bannerStyle,
                                                   final String proxy) {
        if (Build.VERSION.SDK_INT < 16) {
            return null;
        }

        if (!TextUtils.isEmpty(url)) {
            final RemoteViews bigRv = new RemoteViews(context.getPackageName(), R.layout.notify_banner_big);
            final RemoteViews normalRv = new RemoteViews(context.getPackageName(), R.layout.notify_banner_normal);
            builder.setCustomContentView(normalRv);
            builder.setCustomHeadsUpContentView(normalRv);
            builder.setCustomBigContentView(bigRv);

            // 2 is NotificationCompat.PRIORITY_MAX.
            builder.setPriority(2);
            bigRv.setInt(R.id.iv_notify_banner, "setVisibility", View.VISIBLE);

            if (!TextUtils.isEmpty(msg)) {
                bigRv.setTextViewText(R.id.tv_notify_desc, msg);
                normalRv.setTextViewText(R.id.tv_notify_desc, msg);
            } else {
                bigRv.setInt(R.id.tv_notify_desc, "setVisibility", View.GONE);
                normalRv.setInt(R.id.tv_notify_desc, "setVisibility", View.GONE);
            }

            // The app icon and name go into both layouts before build, so the snapshot handed to
            // Glide already carries them.
            bigRv.setImageViewResource(R.id.iv_app_icon, PushConfig.notifyIcon);
            bigRv.setTextViewText(R.id.tv_app_name, PushManager.getAppName());
            normalRv.setImageViewResource(R.id.iv_app_icon, PushConfig.notifyIcon);
            normalRv.setTextViewText(R.id.tv_app_name, PushManager.getAppName());

            final Notification notification = builder.build();

            NotificationTarget notificationTarget = new NotificationTarget(context,
                    R.id.iv_notify_banner,
                    bigRv,
                    notification,
                    4096) {

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // A failed load only writes a log line, so the banner notification is not
                    // posted from here.
                    super.onLoadFailed(errorDrawable);
                    LogUtils.logVerbose("MyFireBaseMessagingService", "onLoadFailed", new Object[0]);
                }

                // super is not called, so Glide's own update is skipped; the scaled bitmap goes
                // into the big view and showNotification posts under notificationId.
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    int defaultBitLength = dm.widthPixels;
                    // bannerStyle is capped at 8 and raised to at least 2 to divide the screen
                    // width: at 1080 px wide, style 4 gives 270 px, styles of 2 or below give 540
                    // px, and styles of 8 or above give 135 px.
                    int heightTimes = bannerStyle >= 8 ? 8 : bannerStyle;
                    int targetHeight = defaultBitLength / (heightTimes <= 2 ? 2 : heightTimes);

                    // Scaling ignores the source aspect ratio and fills the full screen width.
                    Bitmap bitmap = Bitmap.createScaledBitmap(resource, defaultBitLength, targetHeight, false);
                    bigRv.setImageViewBitmap(R.id.iv_notify_banner, bitmap);

                    showNotification(notificationId, notification, proxy);
                    LogUtils.logVerbose("MyFireBaseMessagingService", "onResourceReady", new Object[0]);
                }
            };

            Glide.with(context).asBitmap().load(url).into(notificationTarget);
            return notification;
        } else {
            return null;
        }
    }

    /**
     * Unlike the banner, this style always posts: an empty url loads PushConfig.notifyIcon
     * instead, and a failed load still calls showNotification with the text-only views.
     */
    @TargetApi(16)
    protected Notification buildIconWithTextNotification(final int notificationId,
                                                         NotificationCompat.Builder builder,
                                                         String url,
                                                         String msg,
                                                         final String proxy) {

        final RemoteViews bigRv = new RemoteViews(context.getPackageName(),
                R.layout.notify_icon_with_text_big);
        // Xiaomi devices get their own collapsed layout, chosen through RomUtils.
        final RemoteViews normalRv = new RemoteViews(context.getPackageName(),
                RomUtils.isXiaomi() ? R.layout.notify_icon_with_text_normal_xiaomi :
                        R.layout.notify_icon_with_text_normal);

        builder.setCustomContentView(normalRv);
        builder.setCustomHeadsUpContentView(normalRv);
        builder.setCustomBigContentView(bigRv);

        if (!TextUtils.isEmpty(msg)) {
            bigRv.setTextViewText(R.id.tv_notify_desc, msg);
            normalRv.setTextViewText(R.id.tv_notify_desc, msg);
        } else {
            // INVISIBLE rather than GONE keeps the description's space in the layout when the
            // message is empty.
            bigRv.setInt(R.id.tv_notify_desc, "setVisibility", View.INVISIBLE);
            normalRv.setInt(R.id.tv_notify_desc, "setVisibility", View.INVISIBLE);
        }

        bigRv.setImageViewResource(R.id.iv_app_icon, R.drawable.ic_launcher_small_o);
        bigRv.setTextViewText(R.id.tv_app_name, PushManager.getAppName());
        normalRv.setImageViewResource(R.id.iv_app_icon, R.drawable.ic_launcher_small_o);
        normalRv.setTextViewText(R.id.tv_app_name, PushManager.getAppName());

        final Notification notification = builder.build();

        NotificationTarget notificationTarget = new NotificationTarget(context, R.id.iv_notify_icon, bigRv, notification, 4096) {

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                LogUtils.logVerbose("MyFireBaseMessagingService", "onLoadFailed", new Object[0]);

                // 添加兜底，使icon with text 不影响推送
                showNotification(notificationId, notification, proxy);
            }

            // The same bitmap goes into both the collapsed and the expanded view before posting.
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                normalRv.setImageViewBitmap(R.id.iv_notify_icon, resource);
                bigRv.setImageViewBitmap(R.id.iv_notify_icon, resource);

                showNotification(notificationId, notification, proxy);
                LogUtils.logVerbose("MyFireBaseMessagingService", "onResourceReady", new Object[0]);
            }
        };

        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).asBitmap().load(url).into(notificationTarget);
        } else {
            Glide.with(context).asBitmap().load(PushConfig.notifyIcon).into(notificationTarget);
        }
        // Returned before the image step ends, so the caller gets the Notification before it is
        // posted.
        return notification;
    }

    /**
     * Needs PushManager.init to have set the context; otherwise it returns without posting or
     * counting. The display event is recorded before notify is called.
     */
    public static void showNotification(int notiId, Notification notification, String proxy) {
        NotificationManager notificationManager = PushManager.getNotificationManager();
        if (notificationManager == null) {
            return;
        }

        // 统计push真正显示
        Context ctx = PushManager.getContext();
        if (ctx != null) {
            // A non-empty proxy marks the push as coming from erp.
            if (!TextUtils.isEmpty(proxy)) {
                EventCollector.onEvent(ctx, "push_display_erp");
            } else {
                EventCollector.onEvent(ctx, "push_display_firebase");
            }
        }

        notificationManager.notify(notiId, notification);
    }
}

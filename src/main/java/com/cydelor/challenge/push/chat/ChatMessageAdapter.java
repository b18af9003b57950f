/*
 * Shows a chat conversation in a RecyclerView by turning each ChatMessageModel into one of four
 * row kinds: a sent bubble, a received bubble, a match-rate card, or a centered time or system
 * prompt. getItemViewType picks the kind. onCreateViewHolder inflates and styles the matching
 * holder once, and onBindViewHolder hands off to a bind method that switches on msgType to show
 * text, photo or GIF, voice or gift content. Photo and GIF rows share one load path through
 * ImageFileHelper, ProgressManager and Glide, and the URL is stored as a view tag so that late
 * callbacks for recycled rows are ignored. Taps and long presses go to an EmojiPanelListener set
 * through setListener, and the adapter works on the caller's list directly.
 */
package com.cydelor.challenge.push.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;


import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.gift.GiftBean;
import com.cydelor.challenge.push.voice.VoiceRecorder;
import com.cydelor.challenge.push.im.emoji.EmojiUtils;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.im.server.EmotionImageInfo;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.transfer.ProgressListener;
import com.cydelor.challenge.transfer.ProgressManager;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.util.ImageFileHelper;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.challenge.widget.CenteredImageSpan;
import com.cydelor.challenge.widget.CircleImageView;
import com.cydelor.challenge.widget.ExpandTextView;
import com.cydelor.challenge.widget.SectorProgressView;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.GlideBitmapLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Payload tags for partial rebinds of the translation area in received rows. The payload-aware
     * onBindViewHolder compares a Pair's first element against these constants with ==, so only
     * these exact instances match, not equal strings.
     */
    private static final String PAYLOAD_TRANSLATE_LOADING = "PAYLOAD_TRANSLATE_LOADING";

    private static final String PAYLOAD_TRANSLATE_SUCCESS = "PAYLOAD_TRANSLATE_SUCCESS";

    private static final String PAYLOAD_TRANSLATE_ERROR = "PAYLOAD_TRANSLATE_ERROR";

    /**
     * The caller's own list, stored without copying. removeMessage changes it in place, and
     * changes made elsewhere only appear after a notify call or setMessages.
     */
    private List<ChatMessageModel> messages;

    /**
     * Spinner animation created on first use and then shared by every loading icon in sent rows.
     * It makes one full turn every 1500 ms and repeats without end.
     */
    RotateAnimation rotateAnimation;

    /**
     * Read only when a received row is bound, to show or hide its super-like icon. Rows already on
     * screen keep their state until they are rebound.
     */
    private boolean selectable = false;

    /**
     * Used for inflation, resources, Glide, the image cache check and network checks. Image loads
     * are skipped while it is an Activity that has been destroyed.
     */
    private Context context;

    /**
     * Receives avatar taps, image previews, retries and long presses. It may be null, so each use
     * checks it first.
     */
    private EmojiPanelListener listener;

    /**
     * Scale factor that setViewSize applies to raw image sizes. The constructor derives it from
     * the display density.
     */
    private float density;

    /**
     * True when the user setting loadImageNonWifi equals 1, read once in the constructor. It lets
     * GIF emotions download on a non-Wi-Fi connection instead of waiting behind a tap-to-download
     * placeholder.
     */
    private boolean autoLoadImage;

    /**
     * Avatar bitmap from the first received row that loaded. Once it is set, every later received
     * row shows it without a new request, whatever that row's imageUrl is.
     */
    private Bitmap cachedBitmap;

    /**
     * The message whose clip playVoice last started. A second tap on the same message object stops
     * playback, and the field is cleared when a clip completes.
     */
    ChatMessageModel playingMessage = null;
    /**
     * Main-thread handler that posts the upload-finished UI change from the upload progress
     * callback.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Pixel widths given to bubble content views when holders are created; the constructor derives
     * them from the screen width.
     */
    private int sendBubbleWidth;

    private int receiveBubbleWidth;

    /**
     * The value 4 selects letter-style backgrounds for bubbles, voice backgrounds and prompt
     * labels. Bubble backgrounds are set in onCreateViewHolder, so holders made before a change
     * keep the old look until they are recreated.
     */
    private int penFriendMode;

    /**
     * Reads the screen metrics and the image setting once, so later changes to either are not seen
     * by this adapter instance.
     */
    public ChatMessageAdapter(Context context, List<ChatMessageModel> messages) {
        // two collections are allocated here but never stored
        new HashMap<>();
        new HashMap<>();
        this.messages = messages;
        this.context = context;
        // Dividing by 3 makes a density-3.0 screen show images at their pixel size. On a
        // density-2.0 screen a 600 px wide image becomes 400 px.
        density = context.getResources().getDisplayMetrics().density / 3;
        autoLoadImage = ChallengeConfig.getUserSettingConfig(this.context).loadImageNonWifi == 1;
        // Received bubbles take 208/360 of the screen width, so a 1080 px screen gives 624 px.
        // Sent bubbles add 35 dp, which makes 729 px when 35 dp converts to 105 px.
        receiveBubbleWidth = (int) (DisplayUtils.getScreenWidth(context) * 208f / 360f);
        sendBubbleWidth = receiveBubbleWidth + DisplayUtils.dpToPx(context, 35);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both count as zero rows.
        return CollectionUtils.isEmpty(messages) ? 0 : messages.size();
    }

    // view types: 1 sent message, 2 received message, 3 say-hello card, 0 time / system prompt
    @Override
    public int getItemViewType(int position) {
        // Positions outside the list, and messages that match no branch, fall through to type 0
        // and are drawn as time or prompt rows. Introduce messages are tested first, so they get
        // the card even if they also count as sent or received.
        if (messages != null && position < messages.size()) {
            ChatMessageModel messageModel = messages.get(position);
            if (messageModel.type == ChatMessageModel.MESSAGE_TYPE_INTRODUCE) {
                return 3;
            } else if (messageModel.isSendMessage()) {
                return 1;
            } else if (messageModel.isReceiveMessage()) {
                return 2;
            } else if (messageModel.type == ChatMessageModel.MESSAGE_TYPE_INTRODUCE) {
                return 3;
            }
        }
        return 0;
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so an id does not follow its message after an item is removed or
        // the list changes.
        return i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each case inflates a layout and sets what does not depend on a message. Per-message
        // content is set later in the bind methods.
        switch (viewType) {
            case 1: {
                LogUtils.startTimer("SendMessageHolder init");
                View view = LayoutInflater.from(context).inflate(R.layout.item_message_send_in_chat_list, parent, false);
                SendHolder holder = new SendHolder(view);

                // The app variant picks a yellow or red sent background for both the text bubble
                // and the voice bubble.
                if (PackageInfo.isSnapLiteApp()) {
                    holder.messageLayout.setBackgroundResource(R.drawable.background_yellow_send);
                    holder.voiceBg.setImageResource(R.drawable.background_yellow_send);
                } else {
                    holder.messageLayout.setBackgroundResource(R.drawable.background_red_send);
                    holder.voiceBg.setImageResource(R.drawable.background_red_send);
                }

                // Letter mode 4 overrides either variant choice made above.
                if (penFriendMode == 4) {
                    holder.messageLayout.setBackgroundResource(R.drawable.background_letter_send);
                    holder.voiceBg.setImageResource(R.drawable.background_letter_send);
                }
                LogUtils.endTimer("SendMessageHolder init");

                // Fixes the sent content width to sendBubbleWidth from the constructor.
                ViewGroup.LayoutParams layoutParams = holder.msgContent.getLayoutParams();
                layoutParams.width = sendBubbleWidth;
                holder.msgContent.setLayoutParams(layoutParams);
                // Every sent row shows the current user, so the avatar is loaded once per holder
                // when it is created, not on each bind.
                GlideBitmapLoader imageLoader = GlideBitmapLoader.create(context);
                imageLoader.setUrl(UserManager.getInstance().getCurrentUser().headImg);
                imageLoader.setScale(BitmapServerUtil.Scale.C_100_100);
                imageLoader.setCallback(new GlideBitmapLoader.LoadCallback() {
                    @Override
                    public void onLoadFailed() {
                        // A failed load shows the default placeholder image.
                        holder.avatarImage.setImageResource(R.drawable.sc_image_default_place_hold_100);
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, String url) {
                        // Drops a result whose URL no longer matches the current user's avatar,
                        // for example when the avatar changed while the request was running.
                        if (url.equals(UserManager.getInstance().getCurrentUser().headImg)) {
                            holder.avatarImage.setImageBitmap(bitmap);
                        }
                    }
                });
                imageLoader.load();
                return holder;
            }
            case 2: {
                LogUtils.startTimer("ReceiveMessageHolder init");
                View view = LayoutInflater.from(context).inflate(R.layout.item_message_recive_in_chat_list, parent, false);
                ReceiveHolder holder = new ReceiveHolder(view);
                LogUtils.endTimer("ReceiveMessageHolder init");
                // Received rows fix their content container width to receiveBubbleWidth.
                ViewGroup.LayoutParams layoutParams = holder.msgContainer.getLayoutParams();
                layoutParams.width = receiveBubbleWidth;
                holder.msgContainer.setLayoutParams(layoutParams);

                // The text bubble and the voice background share one background, either letter
                // style or white.
                if (penFriendMode == 4) {
                    holder.receiveMessageLayout.setBackgroundResource(R.drawable.background_letter_recieve);
                    holder.voiceBg.setImageResource(R.drawable.background_letter_recieve);
                } else {
                    holder.receiveMessageLayout.setBackgroundResource(R.drawable.background_white);
                    holder.voiceBg.setImageResource(R.drawable.background_white);
                }

                return holder;
            }
            // The match card needs no per-holder styling; all its content comes from the bind.
            case 3: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_message_say_hello_in_chat_list, parent, false);
                SuitabilityHolder suitabilityHolder = new SuitabilityHolder(view);
                LogUtils.endTimer("SayHelloHolder init");
                return suitabilityHolder;
            }
            // Type 0 and any other value get the time and prompt layout, matching the default of
            // getItemViewType.
            default: {
                LogUtils.startTimer("TimeHolder init");
                View view = LayoutInflater.from(context).inflate(R.layout.item_message_time_in_chat_list, parent, false);
                TimeHolder timeHolder = new TimeHolder(view);
                LogUtils.endTimer("TimeHolder init");
                return timeHolder;
            }
        }
    }

    /**
     * Affects holders created and rows bound after the call. It does not refresh the list itself.
     */
    public void setPenFriendMode(int penFriendMode) {
        this.penFriendMode = penFriendMode;
    }

    /**
     * Binds a received row. The avatar comes first, then the fail-label style, then one branch per
     * msgType that shows its own views and hides the rest. Each branch must reset every view it
     * leaves unused, because the holder may have shown a different kind of message before it was
     * recycled.
     */
    private void bindReceiveMessage(ReceiveHolder holder, int position) {
        ChatMessageModel message = messages.get(position);
        // The avatar is requested until one load succeeds; after that cachedBitmap stands in for
        // every received row.
        if (cachedBitmap == null) {
            GlideBitmapLoader imageLoader = GlideBitmapLoader.create(context);
            imageLoader.setUrl(message.imageUrl);
            imageLoader.setScale(BitmapServerUtil.Scale.C_100_100);
            imageLoader.setCallback(new GlideBitmapLoader.LoadCallback() {
                @Override
                public void onResourceReady(Bitmap bitmap, String url) {
                    // Ignores a result for any URL other than this message's avatar.
                    if (url.equals(message.imageUrl)) {
                        holder.avatarImage.setImageBitmap(bitmap);
                        cachedBitmap = bitmap;
                    }
                }

                @Override
                public void onLoadFailed() {
                    holder.avatarImage.setImageResource(R.drawable.sc_image_default_place_hold_100);
                }
            });
            imageLoader.load();
        } else {
            holder.avatarImage.setImageBitmap(cachedBitmap);
        }

        // Built with this bind's position, so a long press reports the position the row had when
        // it was last bound.
        MessageLongClickListener longClickListener = new MessageLongClickListener(holder.msgContainer, position, message);

        if (penFriendMode == 4) {
            holder.failText.setBackgroundResource(R.drawable.sc_shape_penfriend_system_msg_prompt_bg);
        } else {
            holder.failText.setBackgroundResource(R.drawable.sc_shape_system_msg_prompt_bg);
        }

        // 注册头像点击事件：进入好友Profile
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap forwards to listener.onDelete when a listener is set, and records a
                // profile-view tracking event in every case.
                if (listener != null) {
                    listener.onDelete();
                }
                Map<String, String> extMap = new HashMap<>(1);
                extMap.put("from", "chat_page");
                ChallengeLauncher.trackEventName("social_homepage_other_profile_pv");
            }
        });
        holder.superLikeIcon.setVisibility(selectable ? View.VISIBLE : View.GONE);

        // These three containers are hidden before the switch, and each branch that needs one
        // turns it back on.
        holder.voiceTimeText.setVisibility(View.GONE);
        holder.voiceContainer.setVisibility(View.GONE);
        holder.giftContainer.setVisibility(View.GONE);
        switch (message.msgType) {
            case FireBaseMessage.MESSAGE_TYPE_IMAGE:
            case FireBaseMessage.MESSAGE_TYPE_GIF: {
                // Known message kinds set the tag to false, so a click listener left on
                // messageText by an earlier unknown-type bind does nothing on this row.
                holder.messageText.setTag(false);
                // Photos and GIFs use the image container instead of the text bubble.
                holder.receiveMessageLayout.setVisibility(View.GONE);
                holder.failText.setVisibility(View.GONE);
                holder.imageContainer.setVisibility(View.VISIBLE);
                boolean isEmotion = message.msgType == FireBaseMessage.MESSAGE_TYPE_GIF;

                // The URL already bound to this image view, stored as a tag by an earlier bind.
                // When it equals the new URL the load is skipped, which avoids reloading when the
                // same row is rebound.
                String scTag = (String) holder.imageView.getTag(R.id.sc_glide_tag);
                String previewUrl;
                if (!isEmotion) {
                    previewUrl = message.body;
                    // Photos are requested from the image server as 300 by 300 WEBP. The built URL
                    // serves as the load key, the progress key and the tag.
                    String url = BitmapServerUtil.buildUrl(previewUrl, BitmapServerUtil.Scale.C_300_300, BitmapServerUtil.Type.WEBP);
                    if (!url.equals(scTag)) {
                        // The view is sized before loading from dimensions stored on the message.
                        // These stay 0 until a load succeeds, and setViewSize turns 0 into 300.
                        setViewSize(holder.imageContainer, message.mImageWidth, message.mImageHeight);
                        setViewSize(holder.imageView, message.mImageWidth, message.mImageHeight);
                        String finalUrl = url;
                        holder.gifDownloadPlaceholder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadReceiveImage(holder, finalUrl, message);
                            }
                        });
                        holder.gifErrorPlaceholder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadReceiveImage(holder, finalUrl, message);
                            }
                        });
                        // The tag is set before the asynchronous cache check so that the load it
                        // starts finds its own URL current and updates the views.
                        holder.imageView.setTag(R.id.sc_glide_tag, url);

                        // Plain photos always load once the check returns. The cache result only
                        // decides whether a progress listener is registered, and the Wi-Fi rule
                        // below applies to GIF emotions only.
                        ImageFileHelper.checkCachedAsync(context, url, new ImageFileHelper.BooleanCallback() {
                            @Override
                            public void onResult(boolean value) {
                                if (value) {
                                    message.mImageLoadedState = 1;
                                }
                                loadReceiveImage(holder, finalUrl, message);
                            }
                        });
                    }

                } else {
                    // GIF bodies are JSON carrying the emotion's URL, byte size, width and height.
                    EmotionImageInfo info = JsonUtils.fromJson(message.body, EmotionImageInfo.class);
                    // 可能是json序列化失败
                    if (info == null) {
                        // Returning here skips the preview and long-press listeners set further
                        // down, including the one on messageText at the end of this method.
                        return;
                    }
                    String url = info.url;
                    if (!url.equals(scTag)) {
                        setViewSize(holder.imageContainer, info.width, info.height);
                        setViewSize(holder.imageView, info.width, info.height);
                        holder.gifDownloadPlaceholder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadReceiveImage(holder, url, message);
                            }
                        });
                        holder.gifErrorPlaceholder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadReceiveImage(holder, url, message);
                            }
                        });
                        holder.imageView.setTag(R.id.sc_glide_tag, url);

                        // Chooses what to show after an asynchronous cache check. A cached file
                        // loads at once. With no network the error placeholder shows and the state
                        // becomes 2. On a non-Wi-Fi connection without autoLoadImage, a download
                        // placeholder with the file size waits for a tap and the state becomes 3.
                        // Otherwise the GIF loads.
                        ImageFileHelper.checkCachedAsync(context, url, new ImageFileHelper.BooleanCallback() {
                            @Override
                            public void onResult(boolean value) {
                                if (value) {
                                    message.mImageLoadedState = 1;
                                    loadReceiveImage(holder, url, message);
                                } else if (!NetworkUtils.isNetworkAvailable(context)) {
                                    message.mImageLoadedState = 2;
                                    holder.gifDownloadPlaceholder.setVisibility(View.GONE);
                                    holder.gifErrorPlaceholder.setVisibility(View.VISIBLE);
                                    holder.gifLoadingPlaceholder.setVisibility(View.GONE);
                                } else if (!NetworkUtils.isWifiConnected(context) && !autoLoadImage) {
                                    message.mImageLoadedState = 3;
                                    holder.gifDownloadPlaceholder.setVisibility(View.VISIBLE);
                                    holder.gifSizeText.setText(FormatUtils.formatByteSize(info.size));
                                    holder.gifErrorPlaceholder.setVisibility(View.GONE);
                                    holder.gifLoadingPlaceholder.setVisibility(View.GONE);
                                } else {
                                    loadReceiveImage(holder, url, message);
                                }
                            }
                        });
                    }
                    // GIF previews open the emotion URL, while photo previews open the raw body
                    // rather than the resized URL.
                    previewUrl = url;
                }

                // 点击大图预览
                {
                    String finalUrl = previewUrl;
                    // Tapping the image passes its URL, and whether it is an emotion, to
                    // listener.onTextSelected.
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onTextSelected(finalUrl, isEmotion);
                            }
                        }
                    });
                    holder.imageView.setOnLongClickListener(longClickListener);
                }
                break;
            }

            // Voice clips show only the voice container; the text, image and fail views are
            // hidden.
            case FireBaseMessage.MESSAGE_TYPE_VOICE: {
                holder.messageText.setTag(false);
                holder.receiveMessageLayout.setVisibility(View.GONE);
                holder.messageText.setVisibility(View.GONE);
                holder.imageContainer.setVisibility(View.GONE);
                holder.voiceContainer.setVisibility(View.VISIBLE);
                holder.failText.setVisibility(View.GONE);
                try {
                    // Voice bodies are JSON with a "url" and a "length" in seconds stored as a
                    // string. A missing key throws JSONException, which leaves the voice container
                    // showing with no time label or click handler.
                    JSONObject jsonObject = new JSONObject(message.body);
                    String url = jsonObject.getString("url");
                    int length = Integer.parseInt(jsonObject.getString("length"));
                    // The label shows the full length, for example 45", while the width below
                    // counts at most 30 seconds.
                    holder.voiceTimeText.setText(String.format("%s\"", length));
                    holder.voiceTimeText.setVisibility(View.VISIBLE);
                    int maxWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 190);
                    // Bubble width is 50dp plus a share of the free width proportional to the
                    // length out of 30; longer clips count as 30, as on the send side. On a
                    // 1080 px, density-3.0 screen, maxWidth is 1080 - 570 = 510, so 15 seconds
                    // gives 150 + 255 = 405 px. Multiplying before dividing keeps integer
                    // precision.
                    int width = DisplayUtils.dpToPx(context, 50) + maxWidth * Math.min(length, 30) / 30;
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.voiceReceiveContainer.getLayoutParams();
                    layoutParams.width = width;
                    holder.voiceReceiveContainer.setLayoutParams(layoutParams);
                    // A tap plays or stops this clip. Passing true makes playVoice use the
                    // received-side animation and still frame.
                    holder.voiceReceiveContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playVoice(message, holder.voiceReceiveIcon, url, true);
                        }
                    });
                    holder.voiceReceiveContainer.setOnLongClickListener(longClickListener);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Text messages show the bubble and hide the voice, image and fail views before the
            // details below.
            case FireBaseMessage.MESSAGE_TYPE_CHAT: {
                holder.messageText.setTag(false);
                holder.receiveMessageLayout.setVisibility(View.VISIBLE);
                holder.messageText.setVisibility(View.VISIBLE);
                holder.voiceContainer.setVisibility(View.GONE);
                holder.imageContainer.setVisibility(View.GONE);
                holder.failText.setVisibility(View.GONE);
                // Call records show a phone icon and the plain body, with no emoji spans and no
                // sensitive-word notice.
                if (message.type == ChatMessageModel.MESSAGE_TYPE_VOICE_CALLS_RECEIVE) {
                    holder.voiceCallIcon.setVisibility(View.VISIBLE);
                    // 先把之前有的span清空再设置
                    holder.messageText.setText(message.body);
                } else {
                    // A sensitive-words flag of 1 adds a notice under the bubble. Emoji spans are
                    // then built for the body.
                    if (message.hasSensitiveWords == 1) {
                        holder.failText.setVisibility(View.VISIBLE);
                        holder.failText.setText(R.string.sc_text_chat_message_inappropriate_words);
                    } else {
                        holder.failText.setVisibility(View.GONE);
                    }
                    holder.voiceCallIcon.setVisibility(View.GONE);
                    // 先把之前有的span清空再设置
                    holder.messageText.setText(EmojiUtils.addEmojiSpans(context, holder.messageText, message.body), TextView.BufferType.SPANNABLE);
                }
                // Long presses on the whole bubble, not just the text, report this message.
                holder.receiveMessageLayout.setOnLongClickListener(longClickListener);
                // A stored translation is shown in full at bind time. The payload form of
                // onBindViewHolder handles the loading spinner and the delayed reveal instead.
                if (TextUtils.isEmpty(message.translate)) {
                    holder.translateText.setVisibility(View.GONE);
                    holder.translateIcon.setVisibility(View.GONE);
                    holder.translateLoadingIcon.setVisibility(View.GONE);
                } else {
                    holder.translateText.setVisibility(View.VISIBLE);
                    holder.translateIcon.setVisibility(View.VISIBLE);
                    holder.translateText.setText(message.translate);
                    holder.translateLoadingIcon.setVisibility(View.GONE);
                }
                break;
            }
            case FireBaseMessage.MESSAGE_TYPE_GIFT_CHAT:
            // Gift bodies are GiftBean JSON. The label prefers targetDesc over mGoodsName, and the
            // gift placeholder shows both while loading and on failure. Any exception is caught,
            // leaving the gift views as they were.
            case FireBaseMessage.MESSAGE_TYPE_GIFT_SWIPE: {
                holder.messageText.setTag(false);
                holder.receiveMessageLayout.setVisibility(View.GONE);
                holder.imageContainer.setVisibility(View.GONE);
                holder.gifLoadingPlaceholder.setVisibility(View.GONE);
                holder.failText.setVisibility(View.GONE);
                holder.giftContainer.setVisibility(View.VISIBLE);
                try {
                    GiftBean giftBean = JsonUtils.fromJson(message.body, GiftBean.class);
                    if (giftBean != null) {
                        if (!TextUtils.isEmpty(giftBean.targetDesc)) {
                            holder.giftNameText.setText(String.format(context.getString(R.string.sc_text_gift_ranking_send_a_xx), giftBean.targetDesc));
                        } else {
                            holder.giftNameText.setText(String.format(context.getString(R.string.sc_text_gift_ranking_send_a_xx), giftBean.mGoodsName));
                        }
                        Glide.with(context).load(giftBean.getStaticUrl()).apply(new RequestOptions().placeholder(R.drawable.sc_placeholder_gift).error(R.drawable.sc_placeholder_gift)).into(holder.giftIcon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Unknown msgType shows placeholder text and marks it with a true tag, so the click
            // handler below acts only while the row still shows this placeholder.
            default: {
                holder.imageContainer.setVisibility(View.GONE);
                holder.receiveMessageLayout.setVisibility(View.VISIBLE);
                holder.voiceContainer.setVisibility(View.GONE);
                holder.failText.setVisibility(View.GONE);
                holder.translateText.setVisibility(View.GONE);
                holder.messageText.setTag(true);
                holder.messageText.setText(DisplayUtils.getString(context, R.string.text_unknown_message_type));
                holder.messageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag check matters because the listener stays on messageText after
                        // the holder is rebound as another kind, and those binds set the tag to
                        // false.
                        if (holder.messageText.getTag() != null && (boolean) holder.messageText.getTag()) {
                            ActivityNavigator.hasNotch(context, context.getPackageName());
                        }
                    }
                });
                break;
            }
        }
        // Runs for every branch except the early GIF return, so long presses on the text view
        // reach the listener with this row's data.
        holder.messageText.setOnLongClickListener(longClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Binds by the recomputed view type. It must match the type used to create the holder, or
        // the casts below fail.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 2:
                bindReceiveMessage((ReceiveHolder) holder, position);
                break;
            case 1:
                bindSendMessage((SendHolder) holder, position);
                break;
            case 3:
                bindSuitabilityMessage((SuitabilityHolder) holder, position);
                break;
            default:
                bindTimeMessage((TimeHolder) holder, position);
                break;
        }
    }

    /**
     * Partial rebind for received rows. Only the first payload is read, and it must be a Pair
     * whose first element is one of the PAYLOAD_TRANSLATE constants and whose second is the
     * translated text. Empty payloads and other holders get the full bind through the base class.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if (holder instanceof ReceiveHolder) {
            // 可以支持定位刷新
            Pair pair = (Pair) payloads.get(0);
            // Loading clears any old text and shows the spinner. Success hides the spinner and
            // reveals the text. Error hides the whole translation area.
            Object tag = pair.first;
            if (PAYLOAD_TRANSLATE_LOADING == tag) {
                ((ReceiveHolder) holder).translateText.setText(null);
                ((ReceiveHolder) holder).translateLoadingIcon.setVisibility(View.VISIBLE);
                ((ReceiveHolder) holder).translateText.setVisibility(View.VISIBLE);
                ((ReceiveHolder) holder).translateIcon.setVisibility(View.GONE);
                // Sizes the translation area to the message text width, adding the call icon width
                // and 8 px when that icon shows, so both lines line up.
                boolean callVisible = ((ReceiveHolder) holder).voiceCallIcon.getVisibility() == View.VISIBLE;
                int voiceWidth = callVisible ? ((ReceiveHolder) holder).voiceCallIcon.getWidth() : 0;
                int nameWidth = ((ReceiveHolder) holder).messageText.getWidth();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((ReceiveHolder) holder).translateText.getLayoutParams();
                layoutParams.width = nameWidth + (callVisible ? voiceWidth + 8 : 0);
                ((ReceiveHolder) holder).translateText.setLayoutParams(layoutParams);
                // Spinner for a translation in progress: one turn per 1000 ms, repeating until the
                // success payload clears it.
                Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                        .RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(1000);
                rotateAnimation.setRepeatMode(Animation.RESTART);
                ((ReceiveHolder) holder).translateLoadingIcon.setAnimation(rotateAnimation);
            } else if (PAYLOAD_TRANSLATE_SUCCESS == tag) {
                ((ReceiveHolder) holder).translateLoadingIcon.clearAnimation();
                ((ReceiveHolder) holder).translateLoadingIcon.setVisibility(View.GONE);
                // The result appears 300 ms after the spinner is hidden. Widths are measured
                // inside the runnable, with 2 dp added to the text width.
                holder.itemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((ReceiveHolder) holder).translateText.setVisibility(View.VISIBLE);
                        ((ReceiveHolder) holder).translateIcon.setVisibility(View.VISIBLE);
                        boolean callVisible = ((ReceiveHolder) holder).voiceCallIcon.getVisibility() == View.VISIBLE;
                        int voiceWidth = callVisible ? ((ReceiveHolder) holder).voiceCallIcon.getWidth() : 0;
                        int nameWidth = ((ReceiveHolder) holder).messageText.getWidth() + DisplayUtils.dpToPx
                                (context, 2);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((ReceiveHolder) holder).translateText.getLayoutParams();
                        layoutParams.width = nameWidth + (callVisible ? voiceWidth + 8 : 0);
                        ((ReceiveHolder) holder).translateText.setLayoutParams(layoutParams);
                        ((ReceiveHolder) holder).translateText.setText(String.valueOf(pair.second), false);
                    }
                }, 300);
            } else if (PAYLOAD_TRANSLATE_ERROR == tag) {
                ((ReceiveHolder) holder).translateLoadingIcon.setVisibility(View.GONE);
                ((ReceiveHolder) holder).translateText.setVisibility(View.GONE);
                ((ReceiveHolder) holder).translateIcon.setVisibility(View.GONE);
            }
        } else {
            // Other holders given payloads fall back to the same full rebind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Sizes a view from raw image pixels. A 0 for either side becomes 300, then both sides are
     * multiplied by density and truncated to int. A 0 by 0 image on a density-2.0 screen has a
     * factor of 2/3 and ends up 200 by 200 px.
     */
    private void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width == 0 ? 300 : width;
        layoutParams.height = height == 0 ? 300 : height;
        layoutParams.width *= density;
        layoutParams.height *= density;


        view.setLayoutParams(layoutParams);
    }

    /**
     * Loads a sent row's photo or GIF. Glide is asked twice: first into a SimpleTarget to learn
     * the intrinsic size, then, if the row still shows this URL, into the image view with a center
     * crop and 8 dp corners.
     */
    private void loadSendImage(SendHolder holder, String url, ChatMessageModel message) {
        // A cached file needs no progress, so the placeholders are hidden and no listener is
        // registered. Otherwise the loading placeholder shows and ProgressManager's download
        // progress drives the sector view.
        if (message.mImageLoadedState == 1) {
            holder.gifDownloadPlaceholder.setVisibility(View.GONE);
            holder.gifErrorPlaceholder.setVisibility(View.GONE);
            holder.gifLoadingPlaceholder.setVisibility(View.GONE);
        } else {
            holder.gifDownloadPlaceholder.setVisibility(View.GONE);
            holder.gifErrorPlaceholder.setVisibility(View.GONE);
            holder.gifLoadingPlaceholder.setVisibility(View.VISIBLE);
            ProgressManager.registerDownloadListener(url, new ProgressListener() {
                @Override
                public void onProgress(boolean done, int percent, long speed, long remain) {
                    String scTag = (String) holder.imageView.getTag(R.id.sc_glide_tag);
                    // Progress is applied only while the image view's tag still equals this URL,
                    // so a recycled row never shows another message's progress.
                    if (url.equals(scTag)) {
                        message.mImageProgress = percent;
                        holder.progressView.setProgress(percent);
                    }
                }
            });
        }
        // Whatever the earlier state, the message is marked 0 while loading. The Glide callbacks
        // then set 1 on success or 2 on failure.
        message.mImageLoadedState = 0;
        holder.imageView.setImageDrawable(null);
        // No request is started for an Activity that has been destroyed.
        if (context instanceof Activity && ActivityUtils.isActivityDestroyed(((Activity) context))) {
            return;
        }
        Glide.with(context).load(url).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // The decoded size is kept on the message so later binds can size the view before
                // loading.
                message.mImageWidth = resource.getIntrinsicWidth();
                message.mImageHeight = resource.getIntrinsicHeight();
                message.mImageLoadedState = 1;
                // Completion is reported as 100 percent to the registered listener, which is then
                // removed so the URL's entry does not stay behind.
                ProgressListener imageListener = ProgressManager.getDownloadListener(url);
                if (imageListener != null) {
                    imageListener.onProgress(true, 100, 0, 0);
                    ProgressManager.removeDownloadListener(url);
                }

                String scTag = (String) holder.imageView.getTag(R.id.sc_glide_tag);
                // Views are updated only if the row still shows this URL. The stored size and
                // state are updated either way.
                if (url.equals(scTag)) {
                    holder.gifDownloadPlaceholder.setVisibility(View.GONE);
                    holder.gifErrorPlaceholder.setVisibility(View.GONE);
                    holder.gifLoadingPlaceholder.setVisibility(View.GONE);
                    setViewSize(holder.imageContainer, message.mImageWidth, message.mImageHeight);
                    setViewSize(holder.imageView, message.mImageWidth, message.mImageHeight);

                    // Checked again because the Activity may have been destroyed while the first
                    // request ran.
                    if (context instanceof Activity && ActivityUtils.isActivityDestroyed(((Activity) context))) {
                        return;
                    }
                    Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(DisplayUtils.dpToPx(context, 8))))).into(holder.imageView);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // A failed load sets state 2 and shows the error placeholder. That placeholder's
                // click handler, set during bind, calls this method again.
                message.mImageLoadedState = 2;
                ProgressListener imageListener = ProgressManager.getDownloadListener(url);
                if (imageListener != null) {
                    imageListener.onProgress(true, 100, 0, 0);
                    ProgressManager.removeDownloadListener(url);
                }

                String scTag = (String) holder.imageView.getTag(R.id.sc_glide_tag);
                if (url.equals(scTag)) {
                    holder.gifDownloadPlaceholder.setVisibility(View.GONE);
                    holder.gifErrorPlaceholder.setVisibility(View.VISIBLE);
                    holder.gifLoadingPlaceholder.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Same load path as loadSendImage, using the received holder's views.
     */
    private void loadReceiveImage(ReceiveHolder holder, String url, ChatMessageModel message) {
        if (message.mImageLoadedState == 1) {
            holder.gifDownloadPlaceholder.setVisibility(View.GONE);
            holder.gifErrorPlaceholder.setVisibility(View.GONE);
            holder.gifLoadingPlaceholder.setVisibility(View.GONE);
        } else {
            holder.gifDownloadPlaceholder.setVisibility(View.GONE);
            holder.gifErrorPlaceholder.setVisibility(View.GONE);
            holder.gifLoadingPlaceholder.setVisibility(View.VISIBLE);
            ProgressManager.registerDownloadListener(url, new ProgressListener() {
                @Override
                public void onProgress(boolean done, int percent, long speed, long remain) {
                    String scTag = (String) holder.imageView.getTag(R.id.sc_glide_tag);
                    if (url.equals(scTag)) {
                        message.mImageProgress = percent;
                        holder.progressView.setProgress(percent);
                    }
                }
            });
        }
        message.mImageLoadedState = 0;
        holder.imageView.setImageDrawable(null);
        if (context instanceof Activity && ActivityUtils.isActivityDestroyed(((Activity) context))) {
            return;
        }
        // The first request only measures the image and updates state; the second request below
        // draws it with a center crop and 8 dp corners.
        Glide.with(context).load(url).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                message.mImageWidth = resource.getIntrinsicWidth();
                message.mImageHeight = resource.getIntrinsicHeight();
                message.mImageLoadedState = 1;
                ProgressListener imageListener = ProgressManager.getDownloadListener(url);
                if (imageListener != null) {
                    imageListener.onProgress(true, 100, 0, 0);
                    ProgressManager.removeDownloadListener(url);
                }

                String scTag = (String) holder.imageView.getTag(R.id.sc_glide_tag);
                if (url.equals(scTag)) {
                    holder.gifDownloadPlaceholder.setVisibility(View.GONE);
                    holder.gifErrorPlaceholder.setVisibility(View.GONE);
                    holder.gifLoadingPlaceholder.setVisibility(View.GONE);
                    setViewSize(holder.imageContainer, message.mImageWidth, message.mImageHeight);
                    setViewSize(holder.imageView, message.mImageWidth, message.mImageHeight);

                    if (context instanceof Activity && ActivityUtils.isActivityDestroyed(((Activity) context))) {
                        return;
                    }
                    Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(DisplayUtils.dpToPx(context, 8))))).into(holder.imageView);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                message.mImageLoadedState = 2;
                ProgressListener imageListener = ProgressManager.getDownloadListener(url);
                if (imageListener != null) {
                    imageListener.onProgress(true, 100, 0, 0);
                    ProgressManager.removeDownloadListener(url);
                }

                String scTag = (String) holder.imageView.getTag(R.id.sc_glide_tag);
                if (url.equals(scTag)) {
                    holder.gifDownloadPlaceholder.setVisibility(View.GONE);
                    holder.gifErrorPlaceholder.setVisibility(View.VISIBLE);
                    holder.gifLoadingPlaceholder.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * Toggles voice playback for one message. A second tap on the clip that is playing stops it. A
     * tap on another clip stops the current one and starts the new one. The icon swaps to an
     * animation drawable, which must be an AnimationDrawable for the cast below, and goes back to
     * a still frame when playback completes.
     */
    private void playVoice(final ChatMessageModel model, final ImageView voiceIcon, String url, final boolean isReceive) {
        // playingMessage is compared by reference, so both taps must reach the same
        // ChatMessageModel object.
        if (VoiceRecorder.isPlaying() && playingMessage != null && playingMessage == model) {
            VoiceRecorder.stopPlayback();
            playingMessage = null;
            return;
        }
        if (VoiceRecorder.isPlaying()) {
            VoiceRecorder.stopPlayback();
        }
        // isReceive picks the animation and, on completion, the still frame that matches the
        // bubble side.
        if (isReceive) {
            voiceIcon.setImageResource(R.drawable.animation_play_voice_receive);
        } else {
            voiceIcon.setImageResource(R.drawable.animation_play_voice_send);
        }
        ((AnimationDrawable) voiceIcon.getDrawable()).start();
        LogUtils.logDebug("LanrovoRecorder", "play recorder " + voiceIcon);
        playingMessage = model;
        // VoiceRecorder.messageFilePath turns the message into a local file path that is passed to
        // playRecord along with the URL.
        final String path = VoiceRecorder.messageFilePath(model);
        VoiceRecorder.playRecord(url, path, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Clearing here means the next tap on this clip starts it again instead of trying
                // to stop it.
                playingMessage = null;
                DisplayUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.logDebug("LanrovoRecorder", "stop recorder " + voiceIcon);
                        if (isReceive) {
                            voiceIcon.setImageResource(R.drawable.image_voice_receive_1);
                        } else {
                            voiceIcon.setImageResource(R.drawable.image_voice_send_1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds a sent row in two passes. First message.type sets the delivery status: failed, not a
     * friend, sending, or none. Then msgType picks the content. The status pass must come first
     * because the content pass may change failText and loadingIcon again.
     */
    private void bindSendMessage(SendHolder holder, int position) {
        final ChatMessageModel message = messages.get(position);

        // Tapping one's own avatar forwards to listener.onClose when a listener is set.
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        // Text bubbles are capped at the screen width minus 140 dp.
        holder.messageText.setMaxWidth(DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 140));

        if (penFriendMode == 4) {
            holder.failText.setBackgroundResource(R.drawable.sc_shape_penfriend_system_msg_prompt_bg);
        } else {
            holder.failText.setBackgroundResource(R.drawable.sc_shape_system_msg_prompt_bg);
        }

        switch (message.type) {
            case ChatMessageModel.MESSAGE_TYPE_SEND_FAIL: // 失败
            case ChatMessageModel.MESSAGE_TYPE_NOT_FRIENDS: {  // 失败
                holder.sendFailIcon.setVisibility(View.VISIBLE);
                holder.loadingIcon.setVisibility(View.GONE);
                holder.failText.setVisibility(View.VISIBLE);
                // Both failure kinds show the retry icon and a reason. A tap on the icon passes
                // the message to listener.onMessageClick.
                if (message.type == ChatMessageModel.MESSAGE_TYPE_SEND_FAIL) {
                    holder.failText.setText(DisplayUtils.getString(context, R.string.toast_network_error_and_retry));
                } else {
                    holder.failText.setText(DisplayUtils.getString(context, R.string.text_not_friend));
                }
                holder.sendFailIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMessageClick(message);
                        }
                    }
                });
            }
            break;
            // Sending shows the spinning loading icon and hides the failure views.
            case ChatMessageModel.MESSAGE_TYPE_SEND_ING://发送中
                holder.sendFailIcon.setVisibility(View.GONE);
                holder.loadingIcon.setVisibility(View.VISIBLE);
                holder.failText.setVisibility(View.GONE);
                // The shared spinner is built the first time it is needed and reused by every
                // sending row.
                if (rotateAnimation == null) {
                    rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                            .RELATIVE_TO_SELF, 0.5f);
                    LinearInterpolator lin = new LinearInterpolator();
                    rotateAnimation.setInterpolator(lin);
                    rotateAnimation.setDuration(1500);//设置动画持续周期
                    rotateAnimation.setRepeatCount(-1);//设置重复次数
                    rotateAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
                }
                holder.loadingIcon.startAnimation(rotateAnimation);
                break;

            default:
                holder.sendFailIcon.setVisibility(View.GONE);
                holder.loadingIcon.setVisibility(View.GONE);
                holder.failText.setVisibility(View.GONE);
                break;
        }
        // Content containers are reset before the content switch, as in the received binding.
        holder.giftContainer.setVisibility(View.GONE);
        holder.voiceTimeText.setVisibility(View.GONE);
        holder.voiceContainer.setVisibility(View.GONE);
        switch (message.msgType) {
            case FireBaseMessage.MESSAGE_TYPE_IMAGE:
            case FireBaseMessage.MESSAGE_TYPE_GIF: {
                holder.messageText.setTag(false);
                holder.messageLayout.setVisibility(View.GONE);
                holder.imageContainer.setVisibility(View.VISIBLE);
                boolean isEmotion = message.msgType == FireBaseMessage.MESSAGE_TYPE_GIF;

                // The URL or path this image view already shows; a match skips the reload.
                String scTag = (String) holder.imageView.getTag(R.id.sc_glide_tag);
                String previewUrl;
                // 上传图片
                if (!isEmotion) {
                    // A photo still being sent has its local file. It is shown directly from that
                    // path, and while sending, an upload listener keyed by the same path drives
                    // the sector view in place of the spinner.
                    if (!StringUtils.isEmpty(message.bigPhoto) && new File(message.bigPhoto).exists()) {
                        final String path = message.bigPhoto;
                        previewUrl = path;
                        holder.gifDownloadPlaceholder.setVisibility(View.GONE);
                        holder.gifErrorPlaceholder.setVisibility(View.GONE);
                        if (message.type == ChatMessageModel.MESSAGE_TYPE_SEND_ING) {
                            holder.gifLoadingPlaceholder.setVisibility(View.VISIBLE);
                            holder.progressView.setVisibility(View.VISIBLE);
                            holder.loadingIcon.clearAnimation();
                            holder.loadingIcon.setVisibility(View.GONE);
                            // The tag is set first: registering reports the first progress at once.
                            holder.imageView.setTag(R.id.sc_glide_tag, path);
                            ProgressManager.registerUploadListener(path, new ProgressListener() {
                                @Override
                                public void onProgress(boolean done, int percent, long speed, long remain) {
                                    String currentTag = (String) holder.imageView.getTag(R.id.sc_glide_tag);
                                    if (!path.equals(currentTag)) {
                                        return;
                                    }
                                    // When the upload reports done, the sector view is filled and
                                    // then replaced on the main thread by the spinner until the
                                    // send status changes. The tag is checked again there because
                                    // the row may have been rebound in between.
                                    if (done) {
                                        holder.progressView.setProgress(100);
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                String currentTag = (String) holder.imageView.getTag(R.id.sc_glide_tag);
                                                if (!path.equals(currentTag)) {
                                                    return;
                                                }
                                                holder.progressView.setVisibility(View.GONE);
                                                holder.loadingIcon.setVisibility(View.VISIBLE);
                                                if (rotateAnimation == null) {
                                                    rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                                    LinearInterpolator lin = new LinearInterpolator();
                                                    rotateAnimation.setInterpolator(lin);
                                                    rotateAnimation.setDuration(1500);//设置动画持续周期
                                                    rotateAnimation.setRepeatCount(-1);//设置重复次数
                                                    rotateAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
                                                }
                                                holder.loadingIcon.startAnimation(rotateAnimation);
                                            }
                                        });
                                    } else {
                                        holder.progressView.setProgress(percent);
                                    }
                                }
                            });
                        } else if (message.type == ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS) {
                            holder.gifLoadingPlaceholder.setVisibility(View.GONE);
                        }
                        // The local file is loaded only when the tag shows a different path, so a
                        // rebind during upload keeps the current image.
                        if (!path.equals(scTag)) {
                            setViewSize(holder.imageContainer, message.mImageWidth, message.mImageHeight);
                            setViewSize(holder.imageView, message.mImageWidth, message.mImageHeight);
                            holder.imageView.setTag(R.id.sc_glide_tag, path);
                            Glide.with(context).load(path).apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(DisplayUtils.dpToPx(context, 8))))).into(holder.imageView);
                        }
                    } else { // 发送的图片
                        // Without a readable local file, bigPhoto is cleared and the body is
                        // treated as the uploaded image's address. With an empty body the image
                        // container shows with nothing loaded.
                        message.bigPhoto = "";
                        previewUrl = message.body;
                        if (!StringUtils.isEmpty(previewUrl)) {
                            String url = BitmapServerUtil.buildUrl(previewUrl, BitmapServerUtil.Scale.C_300_300, BitmapServerUtil.Type
                                    .WEBP);
                            String finalUrl1 = url;
                            // Same cache-check and load path as received photos, through
                            // loadSendImage.
                            if (!url.equals(scTag)) {
                                setViewSize(holder.imageContainer, message.mImageWidth, message.mImageHeight);
                                setViewSize(holder.imageView, message.mImageWidth, message.mImageHeight);
                                holder.gifDownloadPlaceholder.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        loadSendImage(holder, finalUrl1, message);
                                    }
                                });
                                holder.gifErrorPlaceholder.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        loadSendImage(holder, finalUrl1, message);
                                    }
                                });
                                holder.imageView.setTag(R.id.sc_glide_tag, url);

                                ImageFileHelper.checkCachedAsync(context, url, new ImageFileHelper.BooleanCallback() {
                                    @Override
                                    public void onResult(boolean value) {
                                        if (value) {
                                            message.mImageLoadedState = 1;
                                        }
                                        loadSendImage(holder, finalUrl1, message);
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // Sent GIF emotions follow the same cache, network and Wi-Fi rules as received
                    // ones.
                    EmotionImageInfo info = JsonUtils.fromJson(message.body, EmotionImageInfo.class);
                    // 可能是json序列化失败
                    if (info == null) {
                        return;
                    }
                    String url = info.url;
                    if (!url.equals(scTag)) {
                        setViewSize(holder.imageContainer, info.width, info.height);
                        setViewSize(holder.imageView, info.width, info.height);
                        holder.gifDownloadPlaceholder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadSendImage(holder, url, message);
                            }
                        });
                        holder.gifErrorPlaceholder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadSendImage(holder, url, message);
                            }
                        });
                        // The tag is set before the cache check so that loadSendImage's callbacks
                        // find their URL current.
                        holder.imageView.setTag(R.id.sc_glide_tag, url);

                        ImageFileHelper.checkCachedAsync(context, url, new ImageFileHelper.BooleanCallback() {
                            @Override
                            public void onResult(boolean value) {
                                if (value) {
                                    message.mImageLoadedState = 1;
                                    loadSendImage(holder, url, message);
                                } else if (!NetworkUtils.isNetworkAvailable(context)) {
                                    holder.gifDownloadPlaceholder.setVisibility(View.GONE);
                                    holder.gifErrorPlaceholder.setVisibility(View.VISIBLE);
                                    holder.gifLoadingPlaceholder.setVisibility(View.GONE);
                                    message.mImageLoadedState = 2;
                                } else if (!NetworkUtils.isWifiConnected(context) && !autoLoadImage) {
                                    holder.gifDownloadPlaceholder.setVisibility(View.VISIBLE);
                                    holder.gifSizeText.setText(FormatUtils.formatByteSize(info.size));
                                    holder.gifErrorPlaceholder.setVisibility(View.GONE);
                                    holder.gifLoadingPlaceholder.setVisibility(View.GONE);
                                    message.mImageLoadedState = 3;
                                } else {
                                    loadSendImage(holder, url, message);
                                }
                            }
                        });
                    }
                    // The preview opens the emotion URL.
                    previewUrl = url;
                }

                {
                    // 点击大图预览
                    String finalUrl = previewUrl;
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onTextSelected(finalUrl, isEmotion);
                            }
                        }
                    });
                    // Long presses on the image report this message with the image view as the
                    // anchor.
                    MessageLongClickListener longClickListener = new MessageLongClickListener(holder.imageView, position, message);
                    holder.imageView.setOnLongClickListener(longClickListener);
                }
                break;
            }
            // Text bubble content. The status views set in the first switch stay unless a
            // sensitive-word notice replaces them.
            case FireBaseMessage.MESSAGE_TYPE_CHAT: {
                holder.messageText.setTag(false);
                holder.imageContainer.setVisibility(View.GONE);
                holder.voiceContainer.setVisibility(View.GONE);
                holder.messageLayout.setVisibility(View.VISIBLE);
                // Call records show the phone icon and the plain body.
                if (message.type == ChatMessageModel.MESSAGE_TYPE_VOICE_CALLS_SEND) {
                    holder.voiceCallIcon.setVisibility(View.VISIBLE);
                    holder.messageText.setText(message.body);
                } else {
                    // failText is hidden only when no delivery failure is being reported, so the
                    // status text set by the first switch is kept.
                    if (message.hasSensitiveWords == 1) {
                        holder.failText.setVisibility(View.VISIBLE);
                        holder.failText.setText(R.string.sc_text_chat_message_inappropriate_words);
                    } else if (message.type != ChatMessageModel.MESSAGE_TYPE_SEND_FAIL && message.type != ChatMessageModel.MESSAGE_TYPE_NOT_FRIENDS) {
                        holder.failText.setVisibility(View.GONE);
                    }
                    holder.voiceCallIcon.setVisibility(View.GONE);
                    // 先把之前有的span清空再设置
                    holder.messageText.setText(EmojiUtils.addEmojiSpans(context, holder.messageText, message.body), TextView.BufferType.SPANNABLE);
                }
                // A tap selects the text view and turns on select-all on focus. Long presses go to
                // the listener below.
                holder.messageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.messageText.setSelectAllOnFocus(true);
                        holder.messageText.setSelected(true);
                    }
                });
                MessageLongClickListener longClickListener = new MessageLongClickListener(holder.messageText, position, message);
                holder.messageText.setOnLongClickListener(longClickListener);
                break;
            }
            case FireBaseMessage.MESSAGE_TYPE_VOICE: {
                holder.messageText.setTag(false);
                holder.imageContainer.setVisibility(View.GONE);
                holder.voiceContainer.setVisibility(View.VISIBLE);
                holder.messageLayout.setVisibility(View.GONE);
                try {
                    // Voice bodies need "url" and "length". Any exception, including a non-numeric
                    // length, is caught and leaves the container without a click handler.
                    JSONObject jsonObject = new JSONObject(message.body);
                    String url = jsonObject.getString("url");
                    int length = Integer.parseInt(jsonObject.getString("length"));
                    // Length is clamped to 30 before both the label and the width, so a 45 second
                    // clip reads 30" here, unlike the received side.
                    if (length > 30) {
                        length = 30;
                    }
                    // The length label appears only after sending has succeeded.
                    if (message.type == ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS) {
                        holder.voiceTimeText.setText(String.format("%s\"", length));
                        holder.voiceTimeText.setVisibility(View.VISIBLE);
                    } else {
                        holder.voiceTimeText.setVisibility(View.GONE);
                    }
                    // Same width rule as received clips: 50 dp plus a share of the screen width
                    // minus 190 dp, in proportion to the clamped length out of 30.
                    int maxWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 190);
                    int width = DisplayUtils.dpToPx(context, 50) + maxWidth * length / 30;
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.voiceSendContainer.getLayoutParams();
                    layoutParams.width = width;
                    holder.voiceSendContainer.setLayoutParams(layoutParams);

                    // A tap plays or stops this clip with the send-side animation.
                    holder.voiceSendContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playVoice(message, holder.voiceSendIcon, url, false);
                        }
                    });

                    MessageLongClickListener longClickListener = new MessageLongClickListener(holder.voiceSendContainer, position, message);
                    holder.voiceSendContainer.setOnLongClickListener(longClickListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Sent gifts always use mGoodsName for the label, never targetDesc.
            case FireBaseMessage.MESSAGE_TYPE_GIFT_CHAT:
            case FireBaseMessage.MESSAGE_TYPE_GIFT_SWIPE: {
                holder.messageText.setTag(false);
                holder.messageLayout.setVisibility(View.GONE);
                holder.imageContainer.setVisibility(View.GONE);
                holder.gifLoadingPlaceholder.setVisibility(View.GONE);
                holder.giftContainer.setVisibility(View.VISIBLE);
                try {
                    GiftBean giftBean = JsonUtils.fromJson(message.body, GiftBean.class);
                    if (giftBean != null) {
                        holder.giftNameText.setText(String.format(context.getString(R.string.sc_text_gift_ranking_send_a_xx), giftBean.mGoodsName));
                        Glide.with(context).load(giftBean.getStaticUrl()).apply(new RequestOptions().placeholder(R.drawable.sc_placeholder_gift).error(R.drawable.sc_placeholder_gift)).into(holder.giftIcon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Unknown content also shows the network-retry text under the bubble, overriding the
            // status set by the first switch.
            default: {
                holder.loadingIcon.setVisibility(View.GONE);
                holder.imageContainer.setVisibility(View.GONE);
                holder.voiceContainer.setVisibility(View.GONE);
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.voiceCallIcon.setVisibility(View.GONE);
                // A true tag makes the click handler below act; every known content branch sets it
                // back to false.
                holder.messageText.setTag(true);
                holder.messageText.setText(DisplayUtils.getString(context, R.string.text_unknown_message_type));
                holder.failText.setVisibility(View.VISIBLE);
                holder.failText.setText(R.string.toast_network_error_and_retry);
                holder.messageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (holder.messageText.getTag() != null && (boolean) holder.messageText.getTag()) {
                            ActivityNavigator.hasNotch(context, context.getPackageName());
                        }
                    }
                });
                MessageLongClickListener longClickListener = new MessageLongClickListener(holder.messageText, position, message);
                holder.messageText.setOnLongClickListener(longClickListener);
                break;
            }
        }

    }

    /**
     * Binds time and system prompt rows. The body carries either a timestamp or the prompt text.
     */
    private void bindTimeMessage(TimeHolder holder, int position) {
        ChatMessageModel message = messages.get(position);

        // An empty body returns before anything is set, so the row keeps the text and visibility
        // from its previous bind.
        if (StringUtils.isEmpty(message.body)) {
            return;
        }

        // Prompt backgrounds follow letter mode 4 and are set again on every bind, unlike the
        // bubble backgrounds.
        if (penFriendMode == 4) {
            holder.systemPromptText.setBackgroundResource(R.drawable.sc_shape_penfriend_system_msg_prompt_bg);
        } else {
            holder.systemPromptText.setBackgroundResource(R.drawable.sc_shape_system_msg_prompt_bg);
        }

        if (message.type == ChatMessageModel.MESSAGE_TYPE_TIME) {
            // The body of a time row is parsed as a number and formatted by
            // ChatUtils.formatRelativeTime. An empty result becomes empty text.
            long messageTime = FormatUtils.parseLong(message.body);
            holder.timeText.setText(TextUtils.isEmpty(ChatUtils.formatRelativeTime(context, messageTime)) ? "" : ChatUtils.formatRelativeTime(context, messageTime));
            holder.timeText.setVisibility(View.VISIBLE);
            holder.systemPromptText.setVisibility(View.GONE);
        } else if (message.msgType == FireBaseMessage.MESSAGE_VOICE_CALLS) {
            holder.systemPromptText.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.GONE);
            holder.systemPromptText.setText(message.body);
            // Two leading spaces: the image span covers the first one, index 0 to 1, and the
            // second one keeps a gap between icon and text. The plain setText just before is
            // replaced by this span text.
            SpannableString spannableString = new SpannableString("  " + message.body);//两个空格
            Drawable callIconDrawable = context.getResources().getDrawable(R.drawable.icon_type_voicecall_tips_no_call);
            spannableString.setSpan(new CenteredImageSpan(callIconDrawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.systemPromptText.setText(spannableString);
            // Call prompts get 8 dp padding with 12 dp at the bottom. The other branches do not
            // reset this padding.
            holder.systemPromptText.setPadding(DisplayUtils.dpToPx(context, 8), DisplayUtils.dpToPx(context, 8), DisplayUtils.dpToPx(context, 8), DisplayUtils.dpToPx(context, 12));
        } else if (message.msgType == FireBaseMessage.MESSAGE_RING_CALLS) {
            holder.systemPromptText.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.GONE);
            holder.systemPromptText.setText(message.body);
            SpannableString spannableString = new SpannableString("  " + message.body);//两个空格
            // Call-end prompts use their own icon but the same span and padding layout.
            Drawable callIconDrawable = context.getResources().getDrawable(R.drawable.icon_type_voice_call_end_tips);
            spannableString.setSpan(new CenteredImageSpan(callIconDrawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.systemPromptText.setText(spannableString);
            holder.systemPromptText.setPadding(DisplayUtils.dpToPx(context, 8), DisplayUtils.dpToPx(context, 8), DisplayUtils.dpToPx(context, 8), DisplayUtils.dpToPx(context, 12));
        } else if (FireBaseMessage.isNotSupport(message.msgType)) {
            holder.systemPromptText.setText(DisplayUtils.getString(context, R.string.text_unknown_message_type));
            holder.systemPromptText.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.systemPromptText.setText(EmojiUtils.addEmojiSpans(context, holder.systemPromptText, message.body));
            holder.systemPromptText.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the match card: an avatar when imageUrl is set, a bar and a percentage from the body's
     * "rate", and up to two lines from its "similar" array.
     */
    private void bindSuitabilityMessage(SuitabilityHolder holder, int position) {
        final ChatMessageModel message = messages.get(position);
        if (!StringUtils.isEmpty(message.imageUrl)) {
            GlideBitmapLoader imageLoader = GlideBitmapLoader.create(context);
            imageLoader.setUrl(message.imageUrl);
            imageLoader.setScale(BitmapServerUtil.Scale.C_100_100);
            imageLoader.setCallback(new GlideBitmapLoader.LoadCallback() {
                @Override
                public void onResourceReady(Bitmap bitmap, String url) {
                    // Ignores results for URLs other than this message's image; failures show the
                    // default avatar.
                    if (url.equals(message.imageUrl)) {
                        holder.avatarImage.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed() {
                    holder.avatarImage.setImageResource(R.drawable.icon_default_avator);
                }
            });
            imageLoader.load();
        }
        if (!StringUtils.isEmpty(message.body)) {
            try {
                final JSONObject jsonObject = new JSONObject(message.body);
                final int rate = jsonObject.getInt("rate");
                final JSONArray jsonArray = jsonObject.getJSONArray("similar");
                // The bar width needs the background's measured width, so the work is posted to
                // run after the view is laid out. For a rate of 75 and a 400 px background, the
                // bar is 300 px wide.
                holder.suitabilityText.post(new Runnable() {
                    @Override
                    public void run() {
                        int progressBarWidth = holder.suitabilityProgressBg.getWidth();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.suitabilityProgress.getLayoutParams();
                        layoutParams.width = (int) ((rate / 100f) * progressBarWidth);
                        holder.suitabilityProgress.setLayoutParams(layoutParams);
                        holder.suitabilityProgress.setBackgroundResource(R.drawable.sc_shape_like_app_dialog_submit_btn);
                        try {
                            if (jsonArray.length() > 0) {
                                // Up to the first two "similar" entries are shown, one per line.
                                String suitabilityText = jsonArray.get(0).toString();
                                if (jsonArray.length() > 1) {
                                    suitabilityText += "\n" + jsonArray.get(1).toString();
                                }
                                holder.suitabilityText.setText(suitabilityText);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The text is shown even when "similar" is empty, in which case it keeps
                        // its old content.
                        holder.suitabilityText.setVisibility(View.VISIBLE);
                    }
                });
                // The percent sign is doubled for String.format, so a rate of 75 shows "75%".
                holder.matchingRateText.setText(String.format(Locale.ENGLISH, "%s%%", rate));
            } catch (Exception e) {
                // Bad JSON or a missing key hides the similar text. The percentage is not set if
                // "rate" or "similar" failed to read.
                e.printStackTrace();
                holder.suitabilityText.setVisibility(View.GONE);
            }
        } else {
            holder.suitabilityText.setVisibility(View.GONE);
        }
        // The click handler is attached only when a listener exists at bind time. It calls
        // listener.onDelete.
        if (listener != null) {
            holder.suitabilityContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDelete();
                }
            });
        }
    }

    /**
     * Removes the first message with the same msgId. Then, if the item just before its old
     * position has type 7, that item is removed too. message.msgId must not be null, since equals
     * is called on it. Removing index 5 when index 4 has type 7 removes index 5 and then index 4,
     * with a notify for each.
     */
    public void removeMessage(@NonNull ChatMessageModel message) {
        int needRemove = -1;
        for (int i = 0; i < messages.size(); i++) {
            if (message.msgId.equals(messages.get(i).msgId)) {
                needRemove = i;
                break;
            }
        }
        if (needRemove >= 0) {
            messages.remove(needRemove);
            notifyItemRemoved(needRemove);
        }
        // 隐藏掉对应的 Time
        if (needRemove >= 1 && messages.get(needRemove - 1).type == 7) {
            messages.remove(needRemove - 1);
            notifyItemRemoved(needRemove - 1);
        }
    }

    /**
     * Holds the two labels of a time or prompt row, looked up once so that binds do not search the
     * view tree.
     */
    public static class TimeHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView systemPromptText;

        TimeHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.tv_time);
            systemPromptText = view.findViewById(R.id.tv_system_prompt);
        }
    }

    /**
     * Sent-row views, looked up once. The bind methods switch their visibility for each message.
     */
    public static class SendHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatarImage;
        public View msgContent;
        FrameLayout imageContainer;
        ImageView imageView;
        View gifDownloadPlaceholder;
        TextView gifSizeText;
        View gifErrorPlaceholder;
        View gifLoadingPlaceholder;
        TextView messageText;
        public TextView failText;
        ImageView sendFailIcon;
        ImageView loadingIcon;
        SectorProgressView progressView;
        View giftContainer;
        TextView giftNameText;
        ImageView giftIcon;
        LinearLayout voiceContainer;
        ImageView voiceBg;
        FrameLayout voiceSendContainer;
        TextView voiceTimeText;
        ImageView voiceSendIcon;
        RelativeLayout messageLayout;
        ImageView voiceCallIcon;

        SendHolder(View view) {
            super(view);
            sendFailIcon = view.findViewById(R.id.iv_send_fail);
            loadingIcon = view.findViewById(R.id.iv_loading);
            avatarImage = view.findViewById(R.id.iv_user_image);
            msgContent = view.findViewById(R.id.ll_item_msg_content);
            imageContainer = view.findViewById(R.id.fl_chat_send_image_container);
            imageView = view.findViewById(R.id.iv_image);
            gifDownloadPlaceholder = view.findViewById(R.id.ll_gif_placeholder_download);
            gifSizeText = view.findViewById(R.id.tv_gif_size);
            gifErrorPlaceholder = view.findViewById(R.id.ll_gif_placeholder_error);
            gifLoadingPlaceholder = view.findViewById(R.id.ll_gif_placeholder_loading);
            progressView = view.findViewById(R.id.progress_view_chat_list);
            giftContainer = view.findViewById(R.id.ll_item_chat_gift_container);
            giftNameText = view.findViewById(R.id.tv_item_chat_gift_name);
            giftIcon = view.findViewById(R.id.iv_item_chat_gift_icon);
            voiceContainer = view.findViewById(R.id.ll_message_voice_container);
            voiceBg = view.findViewById(R.id.iv_chat_voice_bg);
            voiceSendContainer = view.findViewById(R.id.fl_message_voice_send);
            voiceSendIcon = view.findViewById(R.id.iv_message_voice_send);
            voiceTimeText = view.findViewById(R.id.tv_voice_time_send);
            messageLayout = view.findViewById(R.id.rl_message_and_phone);
            messageText = view.findViewById(R.id.tv_message);
            voiceCallIcon = view.findViewById(R.id.iv_voice_call);
            failText = view.findViewById(R.id.tv_fail);
        }
    }

    /**
     * Received-row views, including the translation line and its loading icon that the payload
     * rebind uses.
     */
    public static class ReceiveHolder extends RecyclerView.ViewHolder {
        public FrameLayout avatarContainer;
        CircleImageView avatarImage;
        ImageView superLikeIcon;
        public FrameLayout msgContainer;
        FrameLayout imageContainer;
        ImageView imageView;
        View gifDownloadPlaceholder;
        TextView gifSizeText;
        View gifErrorPlaceholder;
        View gifLoadingPlaceholder;
        SectorProgressView progressView;
        View giftContainer;
        TextView giftNameText;
        ImageView giftIcon;
        LinearLayout voiceContainer;
        ImageView voiceBg;
        FrameLayout voiceReceiveContainer;
        ImageView voiceReceiveIcon;
        TextView voiceTimeText;
        RelativeLayout receiveMessageLayout;
        ImageView voiceCallIcon;
        TextView messageText;
        ImageView translateIcon;
        ExpandTextView translateText;
        ImageView translateLoadingIcon;
        public TextView failText;

        ReceiveHolder(View view) {
            super(view);
            avatarContainer = view.findViewById(R.id.fl_item_avatar);
            avatarImage = view.findViewById(R.id.riv_image_user_photo);
            superLikeIcon = view.findViewById(R.id.iv_super_like);
            msgContainer = view.findViewById(R.id.fl_item_msg_content);
            imageContainer = view.findViewById(R.id.fl_chat_receive_image_container);
            imageView = view.findViewById(R.id.iv_user_image);
            gifDownloadPlaceholder = view.findViewById(R.id.ll_gif_placeholder_download);
            gifSizeText = view.findViewById(R.id.tv_gif_size);
            gifErrorPlaceholder = view.findViewById(R.id.ll_gif_placeholder_error);
            gifLoadingPlaceholder = view.findViewById(R.id.ll_gif_placeholder_loading);
            progressView = view.findViewById(R.id.progress_view_chat_list);
            giftContainer = view.findViewById(R.id.ll_item_chat_gift_container);
            giftNameText = view.findViewById(R.id.tv_item_chat_gift_name);
            giftIcon = view.findViewById(R.id.iv_item_chat_gift_icon);
            voiceContainer = view.findViewById(R.id.ll_message_voice_container);
            voiceBg = view.findViewById(R.id.iv_chat_voice_bg);
            voiceReceiveContainer = view.findViewById(R.id.fl_message_voice_receive);
            voiceReceiveIcon = view.findViewById(R.id.iv_message_voice_receive);
            voiceTimeText = view.findViewById(R.id.tv_voice_time_receive);
            receiveMessageLayout = view.findViewById(R.id.rl_receive_message);
            messageText = view.findViewById(R.id.tv_message);
            voiceCallIcon = view.findViewById(R.id.iv_voice_call);
            translateIcon = view.findViewById(R.id.iv_google_translate);
            translateText = view.findViewById(R.id.tv_message_translate);
            translateLoadingIcon = view.findViewById(R.id.iv_translate_loadong);
            failText = view.findViewById(R.id.tv_fail);
        }
    }

    /**
     * Match-card views. suitabilityProgress is resized against suitabilityProgressBg's measured
     * width.
     */
    public static class SuitabilityHolder extends RecyclerView.ViewHolder {
        ImageView avatarImage;
        TextView suitabilityText;
        TextView matchingRateText;
        View suitabilityProgressBg;
        View suitabilityProgress;
        ViewGroup suitabilityContainer;

        SuitabilityHolder(View view) {
            super(view);
            avatarImage = view.findViewById(R.id.iv_user_image);
            suitabilityProgressBg = view.findViewById(R.id.view_suitability_progress_bg);
            suitabilityProgress = view.findViewById(R.id.view_suitability_progress);
            suitabilityText = view.findViewById(R.id.tv_suitability);
            matchingRateText = view.findViewById(R.id.tv_matching_rate);
            suitabilityContainer = view.findViewById(R.id.rl_suitability);
        }
    }

    /**
     * Long-press handler that carries the view, position and message from bind time to
     * listener.onItemClick. It returns true even without a listener, so the long press is always
     * consumed and no click follows it.
     */
    class MessageLongClickListener implements View.OnLongClickListener {

        View view;

        int position;

        ChatMessageModel message;

        MessageLongClickListener(View view, int position, ChatMessageModel message) {
            this.view = view;
            this.position = position;
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemClick(this.view, this.position, this.message);
            }
            return true;
        }
    }

    /**
     * Swaps in a new list, kept without copying, and redraws every row.
     */
    public void setMessages(List<ChatMessageModel> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Most handlers read the listener when the event happens, so it can be set after binding. The
     * match card checks it at bind time.
     */
    public void setListener(EmojiPanelListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect only for received rows bound after the call.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}

/*
 * Shows interstitial ads at two navigation points, going from home to a second page and going back
 * to home, and logs analytics events about where each was triggered. Both methods log a position
 * event first. They then call the callback at once when the app is ad-free or the AdManager scene
 * cannot show. Otherwise they show the scene, log a show event when the ad appears, and complete
 * when the ad closes or fails, so callers carry on with navigation inside the callback.
 */
package com.cydelor.justshot.home.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.cydelor.AppConfig;
import com.cydelor.base.ads.utils.AdCallback;
import com.cydelor.base.ads.utils.AdManager;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.core.AppContextProvider;
import com.cydelor.justshot.MainApplication;
import com.cydelor.onevent.OneEventTracker;

import java.util.List;

public class InterstitialAdManager {

    private static final String TAG = "a";

    private InterstitialAdManager() {
    }

    /**
     * The holder-class idiom creates the single instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final InterstitialAdManager INSTANCE = new InterstitialAdManager();
    }

    public static InterstitialAdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void reportPosition(int position, String event) {
        String posStr;
        // Maps numeric entry points to event names; any value outside 1 to 9 is logged as
        // "unKnow".
        switch (position) {
            case 1:
                posStr = "PicEdit";
                break;

            case 2:
                posStr = "Beauty";
                break;

            case 3:
                posStr = "Remove BG";
                break;

            case 4:
                posStr = "Enhance";
                break;

            case 5:
                posStr = "FX";
                break;

            case 6:
                posStr = "toolCamera";
                break;

            case 7:
                posStr = "CartoonBanner";
                break;
            case 8:
                posStr = "TopBanner";
                break;
            case 9:
                posStr = "Camera";
                break;
            default:
                posStr = "unKnow";
                break;
        }
        // Every position report is sent as one event with a single "position" parameter.
        OneEventTracker.trackEvent(AppContextProvider.getContext(), event, "position", posStr);
    }

    public void reportActivityEvent(String className, String event) {
        // One branch below always overwrites this value, and a null or empty name gives "other".
        String posActivity = "Camera";
        if (TextUtils.isEmpty(className)) {
            posActivity = "other";

        } else if (className.contains("GalleryActivityExtension")) {
            posActivity = "album";

        } else if (className.contains("EditorActivity")) {
            posActivity = "edit";

        } else if (className.contains("CameraActivity")) {
            posActivity = "Camera";

        } else if (className.contains("FxTemplateActivity")) {
            posActivity = "FX";

        } else if (className.contains("TemplateEditCameraActivity")) {
            posActivity = "Camera";

        } else if (className.contains("CutActivity")) {
            posActivity = "edit";

        } else if (className.contains("ShareActivity")) {
            posActivity = "share";

        } else {
            posActivity = "other";
        }
        OneEventTracker.trackEvent(AppContextProvider.getContext(), event, "position", posActivity);
    }

    public void showJumpToSecondPageInterstitial(AdFinishCallback callback, final int position) {
        // The position event is logged before the ad-free check, so it counts every attempt,
        // including ones that show no ad.
        reportPosition(position, "home_to_sec_inter_position");
        if (AppConfig.getConfig().isAdFree()) {
            callback.onComplete();
            return;
        }
        final AdManager adManager = AdManager.instance;
        final boolean canShow = adManager.canShowScene("13");
        LogUtil.info(TAG, "showJumpToSecondPageInterstitialAd: InterstitialAdReady = " + canShow);
        if (canShow) {
            adManager.showScene("13", new AdCallback() {
                @Override
                public void onAdClosed() {
                    // Both closing and failing complete the callback, so navigation goes on
                    // whether or not the ad ran.
                    callback.onComplete();
                }

                @Override
                public void onAdShown() {
                    // The show event reuses the same position mapping as the attempt event.
                    reportPosition(position, "home_to_sec_inter_show");
                }

                @Override
                public void onAdFailed() {
                    callback.onComplete();
                }

                @Override
                public void onAdClicked() {

                }
            });
        } else {
            callback.onComplete();
        }
    }

    public void showBackToHomeInterstitial(AdFinishCallback callback, final Activity activity, boolean goHome) {
        if (goHome) {
            // With goHome set, the ad is considered only when the stack holds exactly two
            // activities and the first contains "HomeActivity". With any other stack, the callback
            // completes with no event and no ad.
            List<String> stackList = MainApplication.getInstance().getStackActivities();
            if (stackList.size() != 2 || !stackList.get(0).contains("HomeActivity")) {
                callback.onComplete();
                return;
            }
        }

        // The local class name is relative to the app package and is matched by substring in
        // reportActivityEvent.
        reportActivityEvent(activity.getLocalClassName(), "back_to_home_inter_position");

        if (AppConfig.getConfig().isAdFree()) {
            callback.onComplete();
            return;
        }
        final AdManager adManager = AdManager.instance;
        final boolean canShow = adManager.canShowScene("16");
        LogUtil.info(TAG, "showBackToHomePageInterstitialAd: InterstitialAdReady = " + canShow);
        if (canShow) {
            adManager.showScene("16", new AdCallback() {
                @Override
                public void onAdClosed() {
                    callback.onComplete();
                }

                @Override
                public void onAdShown() {
                    // The captured activity's class name is read again when the ad appears, giving
                    // the same position value as the attempt event.
                    reportActivityEvent(activity.getLocalClassName(), "back_to_home_inter_show");
                }

                @Override
                public void onAdFailed() {
                    callback.onComplete();
                }

                @Override
                public void onAdClicked() {

                }
            });
        } else {
            callback.onComplete();
        }
    }


    /**
     * Called when the ad flow ends or is skipped, so the caller can continue.
     */
    public interface AdFinishCallback {

        void onComplete();
    }

}

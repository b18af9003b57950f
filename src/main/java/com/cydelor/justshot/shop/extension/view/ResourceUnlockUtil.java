/*
 * Records that a shop resource was unlocked for free by sharing, and follows a share round trip
 * through a fragment's lifecycle. markFree stores a true flag in AppConfig under a key built from
 * the resource id and version. LifeCycleFragment sets resultPending when the host stops after a
 * share click. On the next resume it dismisses the shared currentDialog if that is still showing,
 * then tells resultListener whether the share counts. A click that never left the foreground
 * reports false.
 */
package com.cydelor.justshot.shop.extension.view;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydelor.AppConfig;
import com.cydelor.shop.ShopResource;

public class ResourceUnlockUtil {

    /**
     * Static, so it is shared by every LifeCycleFragment instance. onPause dismisses it, and
     * onResume delivers the share result through its dismiss callback.
     */
    private static Dialog currentDialog;

    /**
     * mark action unlock by share
     */
    public static void markFree(ShopResource resource) {
        // A null resource is ignored, so buildFreeKeyForRes is never called with null from here.
        if (resource == null) {
            return;
        }
        AppConfig.getInstance().putBoolean(buildFreeKeyForRes(resource), true);
    }

    /**
     * The version follows the decimal id with no separator. For example, id 12 and version "v3"
     * give "sp_key_shopres_isfree_12v3", so a new version of a resource has no flag yet. A null
     * version is formatted as the text "null".
     */
    public static String buildFreeKey(int id, String version) {
        return String.format("sp_key_shopres_isfree_%d%s", id, version);
    }

    public static String buildFreeKeyForRes(ShopResource resource) {
        // The resource must be non-null, because its getters are called directly.
        return buildFreeKey(resource.getId(), resource.getVersion());
    }

    /**
     * clickShare marks that a share was started. resultPending turns true only if the fragment is
     * stopped while clickShare is set, which shows the app really left the foreground.
     */
    public static class LifeCycleFragment extends Fragment {
        boolean clickShare = false;
        boolean resultPending = false;
        private com.cydelor.shop.ShareResultListener resultListener = null;

        @Override
        public void onPause() {
            super.onPause();
            Log.e("ResourceUnlock", "LifeCycleFragment onPause");
            // Any dialog still showing is closed while the host is paused.
            if (currentDialog != null) {
                if (currentDialog.isShowing()) {
                    currentDialog.dismiss();
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // The listener is installed before dismiss() so the result is delivered from the
            // dismiss callback. If dismiss() ran first, no result would be passed for this resume.
            if (currentDialog != null && currentDialog.isShowing()) {
                currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (clickShare) {
                            if (resultListener != null) {
                                Log.e("ResourceUnlock", "LifeCycleFragment onResume onResultAttached  clickShare " + clickShare);
                                // The result is true only if a stop came between the click and
                                // this resume. Both flags are then cleared so each click yields
                                // one result.
                                if (resultPending) {
                                    resultListener.onShareResult(clickShare);
                                } else {
                                    resultListener.onShareResult(false);
                                }
                                resultPending = false;
                                clickShare = false;
                            }
                        }
                    }
                });
                currentDialog.dismiss();
            } else {
                if (clickShare) {

                    if (resultListener != null) {
                        Log.e("ResourceUnlock", "LifeCycleFragment onResume onResultAttached  clickShare " + clickShare);
                        // The result is posted to the main thread 500 ms later. The flags are read
                        // when the Runnable runs, not when it is posted.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (resultPending) {
                                    resultListener.onShareResult(clickShare);
                                } else {
                                    resultListener.onShareResult(false);
                                }
                                resultPending = false;
                                clickShare = false;
                            }
                        }, 500);
                    }
                }

            }
            Log.e("ResourceUnlock", "LifeCycleFragment onResume");
        }

        @Override
        public void onStop() {
            super.onStop();
            // A stop with no prior share click leaves resultPending unchanged.
            if (clickShare) {
                resultPending = true;
            }
        }
    }


}

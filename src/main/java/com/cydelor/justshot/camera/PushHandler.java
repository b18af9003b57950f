/*
 * Turns push data messages into camera screen actions in two steps. createIntent copies the
 * message's type and its type-specific fields as string extras into an Intent for CameraActivity,
 * returning null for unknown types or a missing camera mode. canHandleIntent accepts the same four
 * types, and handleIntent later reads the extras, parses the numbers and forwards the result to
 * the single registered PushListener. One shared instance is created lazily, and setListener
 * replaces any earlier listener.
 */
package com.cydelor.justshot.camera;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.justshot.bean.SpecialSticker;
import com.cydelor.justshot.camera.ui.CameraActivity;
import com.cydelor.push.PushInterceptor;

public class PushHandler implements PushInterceptor {

    private static PushHandler instance;

    private PushListener listener;

    private PushHandler() {
    }

    public static PushHandler getInstance() {
        if (instance == null) {
            instance = new PushHandler();
        }
        return instance;
    }

    public void setListener(PushListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Context context, RemoteMessage remoteMessage) {
        // Messages are never handled directly here; they only become intents through createIntent.
        return false;
    }

    @Override
    public boolean handleIntent(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null)
            return false;

        LogUtils.logError("PushHandler", "context " + context.getClass().getSimpleName());
        String type = intent.getExtras().getString("type");
        if (type != null) {
            String value;
            switch (type) {
                case "showSticker":
                    try {
                        // Ids arrive as strings; a missing or null extra reads as "-1", and
                        // non-numeric text throws into the catch, so the intent is reported
                        // unhandled.
                        int sceneId = Integer.parseInt(intent.getExtras().getString(
                                "sceneId", "-1"));
                        int resId = Integer.parseInt(intent.getExtras().getString(
                                "resId", "-1"));
                        String pushType = intent.getExtras().getString("pushType", "-1");
                        // A sceneId of -1 or a missing listener leaves the intent unhandled, while
                        // a resId of -1 is still passed on.
                        if (sceneId == -1 || listener == null)
                            break;
                        // Any pushType other than "-1" marks a recommend sticker: sceneId "12",
                        // resId "34" and pushType "2" give SpecialSticker(12, 34, true).
                        listener.onSpecialSticker(new SpecialSticker(sceneId,
                                resId, !"-1".equals(pushType)));
                        return true;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case "showCameraMode":
                    value = intent.getExtras().getString("cameraMode", "-1");
                    try {
                        int mode = Integer.parseInt(value);
                        // -1 marks a missing value, so an absent mode is not dispatched.
                        if (mode == -1 || listener == null)
                            break;
                        listener.onCameraMode(mode);
                        return true;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case "showFilter":
                    value = intent.getExtras().getString("filterName");
                    if (listener != null) {
                        // filterName can be null when the extra is absent; the listener receives
                        // it as is.
                        listener.onFilter(value);
                        return true;
                    }
                    break;
                case "jumpToEvent":
                    if (listener != null) {
                        listener.onJumpToEvent();
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean canHandleIntent(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null) return false;

        String type = intent.getStringExtra("type");
        if (type == null) return false;

        switch (type) {
            case "showCameraMode":
            case "showFilter":
            case "showSticker":
            case "jumpToEvent":
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public Intent createIntent(Context context, RemoteMessage remoteMessage) {
        // Stays null when the message has no type, so such messages produce no intent.
        Intent intent = null;

        if (remoteMessage == null || remoteMessage.getData() == null) {
            return null;
        }

        String type = remoteMessage.getData().get("type");
        LogUtils.logError("PushHandler", "doNotify type " + type);
        if (type != null) {
            intent = new Intent(context, CameraActivity.class);
            intent.putExtra("type", type);

            switch (type) {
                case "showCameraMode":
                    String mode = remoteMessage.getData().get("cameraMode");
                    // A camera-mode push without a mode produces no intent at all.
                    if (TextUtils.isEmpty(mode)) {
                        return null;
                    }
                    intent.putExtra("cameraMode", remoteMessage.getData().get("cameraMode"));
                    break;
                case "showFilter":
                    intent.putExtra("filterName", remoteMessage.getData().get("filterName"));
                    break;
                case "showSticker":
                    intent.putExtra("sceneId", remoteMessage.getData().get("sceneId"));
                    intent.putExtra("resId", remoteMessage.getData().get("resId"));
                    intent.putExtra("pushType", remoteMessage.getData().get("pushType"));
                    break;
                case "jumpToEvent":
                    break;
                default:
                    // Unknown types give no intent, which keeps createIntent in step with the four
                    // types canHandleIntent accepts.
                    return null;
            }
        }
        return intent;
    }


    /**
     * Callbacks fired by handleIntent, one per push type; whenever one is called, the intent is
     * counted as handled.
     */
    public interface PushListener {
        void onCameraMode(int cameraMode);

        void onFilter(String filterName);

        void onSpecialSticker(SpecialSticker specialSticker);

        void onJumpToEvent();
    }

}

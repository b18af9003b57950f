package com.cydelor.justshot.camera;

import sweetsnap.lite.snapchat.R;

/** Art of the camera app shown outside its screens: the large icon of push notifications. */
public final class CameraResources {

    public static final int notificationLargeIcon = R.drawable.sn_ic_launcher;

    private CameraResources() {
    }
}

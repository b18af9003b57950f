package com.cydelor.justshot.camera;

/** Whether the photo being edited was taken with a volume key; the latest one made is kept. */
public class VolumeTakeFlag {
    private static boolean volumeTake;

    public VolumeTakeFlag(boolean volumeTake) {
        VolumeTakeFlag.volumeTake = volumeTake;
    }

    public static boolean isVolumeTake() {
        return volumeTake;
    }
}

package com.cydelor.ad;

/**
 * Ad scene ids of the medium-rectangle (MREC) placements. Each screen has a list of MREC scenes;
 * the one shown turns over to the next after each MREC ad that is shown, so consecutive ads come
 * from different scenes.
 */
public class AdPlacement {

    /** MREC scenes of the sticker dialog. */
    public static final String[] AD_STICKER_MREC_LIST = {"21", "22"};
    /** MREC scenes of the template editor. */
    public static final String[] AD_TEMPLATE_MREC_LIST = {"23", "24"};

    private static int mrecPosition = 0;

    /** The scene to show now from the list, or null for an empty list. */
    public static synchronized String getMrecAdScenesId(String[] scenes) {
        if (scenes == null || scenes.length == 0) {
            return null;
        }
        return scenes[mrecPosition % scenes.length];
    }

    /** An MREC ad was shown: the next request takes the next scene of its list. */
    public static synchronized void upDateMrecPosition() {
        mrecPosition = (mrecPosition + 1) & Integer.MAX_VALUE;
    }
}

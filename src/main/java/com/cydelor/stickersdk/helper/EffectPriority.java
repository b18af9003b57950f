/*
 * Maps an effect's tag to its draw rank. The tag constants serve only as switch keys, and the
 * order comes from the number get returns.
 */
package com.cydelor.stickersdk.helper;

/** The order effects are drawn in, by effect tag: background, beauty and makeup first, stickers last. */
public final class EffectPriority {
    public static final int BACKGROUND = 0x0100;
    public static final int BEAUTY = 0x2010;
    public static final int ADJUST = 0x3000;
    public static final int MAKEUP = 0x2020;
    public static final int FACE_AGING = 0x2030;
    /**
     * Written in decimal; it equals 0x1000, which no other tag uses.
     */
    public static final int FILTER = 4096;
    public static final int LUT = 0x1010;
    public static final int STICKER = 0x4000;

    private EffectPriority() {
    }

    /**
     * Ranks run from 100 to 800 in steps of 100, and any unknown tag gets 1000. The tag values do
     * not set the order: LUT's tag 0x1010 is below MAKEUP's 0x2020, yet get(LUT) is 700 and
     * get(MAKEUP) is 400.
     */
    public static int get(int tag) {
        switch (tag) {
            case BACKGROUND:
                return 100;
            case BEAUTY:
                return 200;
            case ADJUST:
                return 300;
            case MAKEUP:
                return 400;
            case FACE_AGING:
                return 500;
            case FILTER:
                return 600;
            case LUT:
                return 700;
            case STICKER:
                return 800;
            default:
                return 1000;
        }
    }
}

/*
 * Provides a lazily created single instance that lists the beauty and makeup modes the menus
 * display. Each mode constant holds its icon resource, its label resource and a default level, and
 * beauty modes also hold an analytics code. Each constant also carries a mutable changed flag.
 * Because enum constants exist only once, that flag is shared by every list that shows the mode.
 * isLevelAdjustable singles out SMOOTH and WHITE, and the beauty adapter uses it to decide when a
 * changed mark may appear.
 */
package com.cydelor.justshot.menu;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import sweetsnap.lite.snapchat.R;

public class BeautyManager {
    private static BeautyManager instance;
    /**
     * Only the first call creates the instance; later calls return it whatever context they pass.
     */
    public static BeautyManager getInstance(Context context){
        if (instance == null) {
            instance = new BeautyManager( context);
        }
        return instance;
    }


    private BeautyManager(Context context) {
    }

    public enum BeautyMode {
        /**
         * Arguments in order: icon drawable, label string, default level, analytics event value.
         */
        SMOOTH(R.drawable.selector_item_beauty_smooth_icon, R.string.beauty_smooth_name, 60, "001"),
        WHITE(R.drawable.selector_item_beauty_white_icon, R.string.beauty_white_name, 20, "002"),
        SLIM(R.drawable.selector_item_beauty_slim_icon, R.string.beauty_slim_name, 0, "003"),
        ENLARGE(R.drawable.selector_item_beauty_enlarge_icon, R.string.beauty_enlarge_name, 0, "004"),
        NARROW(R.drawable.selector_item_beauty_narrow_icon, R.string.beauty_narrow_name, 0, "005"),
        LENGTH(R.drawable.selector_item_beauty_length_icon, R.string.beauty_length_name, 0, "006"),
        SLANT(R.drawable.selector_item_beauty_slant_icon, R.string.beauty_slant_name, 50, "007"),
        HUMP(R.drawable.selector_item_beauty_hump_icon, R.string.beauty_hump_name, 50, "008"),
        BROW(R.drawable.selector_item_beauty_brow_icon, R.string.beauty_brow_name, 50, "009"),
        SIZE(R.drawable.selector_item_beauty_size_icon, R.string.beauty_size_name, 50, "010"),
        SMILE(R.drawable.selector_item_beauty_smile_icon, R.string.beauty_smile_name, 0, "011");

        private int mTextId;
        private int mImgId;
        private int mDefaultLevel;
        /**
         * Set through change() and kept for the life of the process, shared by every user of the
         * constant.
         */
        private boolean mIsChanged = false;
        private String mOnEventValue;

        /**
         * The first parameter holds the image resource id, stored in mImgId.
         */
        private BeautyMode(int idId, int textId, int defaultLevel,String eventValue) {
            mImgId = idId;
            mTextId = textId;
            mDefaultLevel = defaultLevel;
            mOnEventValue = eventValue;
        }

        public int getImgId() {
            return mImgId;
        }

        public int getTextId() {
            return mTextId;
        }

        public int getDefaultLevel(){
            return mDefaultLevel;
        }

        public void change(boolean isChanged) {
            mIsChanged = isChanged;
        }

        public boolean isChanged() {
            return mIsChanged;
        }

        public String getOneventValue() { return mOnEventValue; }
    }

    public enum MakeupMode {
        /**
         * The first argument is the facial makeup code, which differs from declaration order:
         * BLUSHER is declared second but has code 2, and EYEBROWS is declared last but has code 1.
         */
        LIPSTICK(0, R.drawable.selector_item_makeup_icon_lipstick, R.string.makeup_lipstick, 70),
        BLUSHER(2, R.drawable.selector_item_makeup_icon_blusher, R.string.makeup_blusher, 70),
        CONTOUR(3, R.drawable.selector_item_makeup_icon_contour, R.string.makeup_contour, 70),
        EYEBROWS(1, R.drawable.selector_item_makeup_icon_eyebrow, R.string.makeup_eyebrows, 70);

        private int mTextId;
        private int mImgId;
        private int mFacialMakeupMode;
        private int mDefaultLevel;
        private boolean mIsChanged = false;

        private MakeupMode(int mode, int idId, int textId, int defaultLevel) {
            mFacialMakeupMode = mode;
            mImgId = idId;
            mTextId = textId;
            mDefaultLevel = defaultLevel;
        }

        /**
         * Returns 0 for every constant.
         */
        public int getDefaultIndex() {
            return 0;
        }

        public int getFacialMakeupMode() {
            return mFacialMakeupMode;
        }

        public int getImgId() {
            return mImgId;
        }

        public int getTextId() {
            return mTextId;
        }

        public int getDefaultLevel(){
            return mDefaultLevel;
        }

        public void change(boolean isChanged) {
            mIsChanged = isChanged;
        }

        public boolean isChanged() {
            return mIsChanged;
        }
    }


    public List<MakeupMode> getMakeupModes(){
        // Arrays.asList gives a fixed-size list in declaration order, so callers cannot add or
        // remove elements.
        return Arrays.asList(MakeupMode.values());
    }

    public List<BeautyMode>  getBeautyModes(){
        return Arrays.asList(BeautyManager.BeautyMode.values());
    }


    /**
     * Returns false only for SMOOTH and WHITE, and true for every other mode, including null.
     */
    public boolean isLevelAdjustable(BeautyManager.BeautyMode mode) {
        return BeautyManager.BeautyMode.SMOOTH != mode
                && BeautyManager.BeautyMode.WHITE != mode;
    }
}

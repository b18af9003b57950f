/*
 * Renders a filter through a BlingEffect. The constructor finds the filter's English name in
 * FilterProgramFactory.blingFilterList and keeps that index as the effect type. prepareEffect sets
 * up the effect for a frame size and must succeed before applyEffect draws anything. applyEffect
 * picks a draw strength from the quality flag, the shared sizeThreshold and the effect width.
 * recycle releases the effect.
 */
package com.cydelor.stickersdk.filter;

import android.util.Log;

import com.melnetor.filter.BlingEffect;
import com.lanrovo.render.engine.program.FilterRenderer;
import com.lanrovo.render.engine.manager.FilterProgramFactory;
import com.cydelor.mediabridgelib.bean.Filter;

/**
 * 负责渲染 Bling 滤镜
 */
public class BlingFilterProgram extends FilterRenderer {

    private static final String TAG = "a";

    /**
     * 渲染所用到的特效，需要管理初始化和资源的释放
     */
    private BlingEffect effect = null;

    /**
     * Bling 滤镜在列表中的编号
     */
    private int currType = -1;
    private boolean highQualityMode = true;
    //bling 强度，按分辨率选取
    private int strength = 50;
    
    /**
     * Static and public, so every instance reads the same value, and code outside this class sets
     * it.
     */
    public static int sizeThreshold = 480;

    public BlingFilterProgram(Filter filter) {
        super(filter);
        // indexOf gives -1 when the name is not in the list, and that -1 is later passed to init
        // unchanged.
        currType = FilterProgramFactory.blingFilterList.indexOf(filter.getEnglishName());
        effect = new BlingEffect();

        Log.d(TAG, "BlingFilterProgram  mCurrType = " + currType + ", name = " + filter.getEnglishName());
    }

    public boolean prepareEffect(int width, int height, boolean useHighDetail) {
        this.highQualityMode = useHighDetail;
        if (null == effect) {
            return false;
        }

        // Same size and already initialized means the effect is reused, so calling this every
        // frame does not rebuild it.
        if (effect.getWidth() == width && effect.getHeight() == height
                && effect.isInitialized()) {
            return true;
        }

        // A size change releases the old effect before it is initialized again at the new size.
        if (effect.isInitialized()) {
            effect.release();
        }

        effect.init(width, height, currType);

        // The effect reports init failure only through isInitialized, so the state is checked
        // again here.
        if (!effect.isInitialized()) {
            return false;
        }

        return true;
    }

    public void applyEffect(int textureId, int outFbo) {
        if (null != effect && effect.isInitialized()) {
            if (highQualityMode) {
                // Example: high quality, sizeThreshold 600 and effect width 540 fall in the middle
                // branch, and 540 < 720 gives strength 60.
                if (sizeThreshold > 720) {
                    strength = 50;
                } else if (sizeThreshold > 480) {
                    strength = (effect.getWidth() >= 720) ? 45 : 60;
                } else {
                    strength = (effect.getWidth() > 480) ? 60 : 70;
                }
            } else {
                if (sizeThreshold > 720) {
                    strength = 50;
                } else if (sizeThreshold > 480) {
                    strength = 50;
                } else {
                    strength = 70;
                }
            }
            effect.draw(textureId, outFbo, strength);
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        if (null != effect) {
            effect.release();
        }
    }
}

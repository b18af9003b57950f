/*
 * Drives a VideoMagicEngine for a filter whose mode is the position of the filter's directory name
 * in FilterProgramFactory.videoMagicFilterList, plus one. prepareEngine rebuilds the engine and
 * its parameter bitmaps only when the size or mode changes. applyEffect draws a frame with
 * whatever engine exists. releaseResources and recycle free the bitmaps and the engine.
 */
package com.cydelor.stickersdk.filter;

import android.graphics.Bitmap;
import android.util.Log;

import com.lanrovo.render.engine.program.FilterRenderer;
import com.lanrovo.render.engine.manager.FilterProgramFactory;
import com.lanrovo.render.engine.videomagic.VideoMagicEngine;
import com.cydelor.mediabridgelib.bean.Filter;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责使用渲染 VideoMagic 滤镜
 */
public class VideoMagicProgram extends FilterRenderer {

    private static final String TAG = "d";

    /**
     * VideoMagic 渲染引擎
     */
    private VideoMagicEngine engine = null;

    /**
     * VideoMagic Filter 在工程中的编号
     */
    private int type = 0;

    Bitmap[] paramBitmaps = null;
    public VideoMagicProgram(Filter filter) {
        super(filter);
        String path = filter.getPath();
        // Takes the last path segment. Example: "x/y/glow" gives "glow"; with no separator,
        // lastIndexOf is -1 and the whole path is kept.
        String dirName = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
        // Adding one turns a missing name (-1) into 0, which prepareEngine treats as unusable.
        type = FilterProgramFactory.videoMagicFilterList.indexOf(dirName) + 1;
        Log.d(TAG, "VideoMagicProgram  mType = " + type + ", dirName = " + dirName);
    }

    public boolean prepareEngine(int width, int height, boolean used) {
        // A mode of 0 returns false before any engine is created.
        if (0 == type) {
            return false;
        }

        if (null == engine) {
            engine = new VideoMagicEngine();
        }
        // When size and mode all match, the current engine and bitmaps are reused and nothing is
        // reloaded.
        if (width != engine.getWidth()
                || height != engine.getHeight()
                || type != engine.getMode()) {
            //重新加载了，先释放
            releaseResources();
            Filter filter = getFilter();
            int paramsCount = filter.getParamsCount();
            // With no parameters, paramBitmaps stays null after the release above, and null is
            // passed to prepare.
            if (paramsCount != 0) {
                paramBitmaps = new Bitmap[paramsCount];
                for (int i = 0; i < paramsCount; i++) {
                    JSONObject param = filter.getParam(i);
                    String value = null;
                    // A parameter missing "value" throws, which leaves its slot null while the
                    // loop continues.
                    try {
                        value = param.getString("value");
                        paramBitmaps[i] = filter.createBitmap(value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            engine.prepare(width, height, type, paramBitmaps);
        }
        return true;
    }

    public void applyEffect(int width, int height) {
        // Before prepareEngine has created an engine, this draws nothing.
        if (null == engine) {
            return;
        }
        engine.drawFrame(width, height);
    }

    public void releaseResources() {
        if (paramBitmaps != null) {
            for (Bitmap paramBitmap : paramBitmaps) {
                if (paramBitmap != null && !paramBitmap.isRecycled()) {
                    paramBitmap.recycle();
                }
            }
            // Set to null so a later call does not recycle the same bitmaps again.
            paramBitmaps = null;
        }
        if (null != engine) {
            engine.release();
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        releaseResources();
    }
}

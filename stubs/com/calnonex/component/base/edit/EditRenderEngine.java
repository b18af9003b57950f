// A stand-in for the native effect engine behind EditRenderView (a GL renderer loaded over JNI),
// which cannot be had here. It keeps effect ids and the parameters set on them and renders no
// effect: a rendered frame is a copy of the source bitmap.
package com.calnonex.component.base.edit;

import android.graphics.Bitmap;

import com.lanrovo.renderlite.param.ParamBase;

import java.util.HashMap;
import java.util.Map;

public class EditRenderEngine {
    private final Map<Integer, ParamBase> params = new HashMap<>();
    private int nextId = 1;
    private Bitmap source;
    private Bitmap result;

    public synchronized void setSrcBitmap(Bitmap bitmap) {
        source = bitmap;
        result = null;
    }

    public synchronized int addParam(int type, int slot) {
        return nextId++;
    }

    public int createEffect(int type, int slot) {
        return addParam(type, slot);
    }

    public int createLayer(int type, int slot) {
        return addParam(type, slot);
    }

    /** The parameters set on the effect, or null while none were set. */
    public synchronized ParamBase getParam(int id) {
        return params.get(id);
    }

    public ParamBase getEffectParam(int id) {
        return getParam(id);
    }

    public synchronized void setParam(int id, ParamBase param) {
        params.put(id, param);
    }

    public synchronized void updateParam(int id) {
        ParamBase p = params.get(id);
        if (p != null) {
            p.isResUpdate = false;
        }
    }

    public void updateEffectParam(int id) {
        updateParam(id);
    }

    public void commitEffects() {
    }

    public void applyEffect(int id) {
    }

    public synchronized void renderFrame() {
        if (source != null && !source.isRecycled()) {
            result = source.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    /** The last rendered frame (rendering one first if needed); 1x1 transparent without a source. */
    public synchronized Bitmap getResultBitmap() {
        if (result == null) {
            renderFrame();
        }
        return result != null ? result : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    public Bitmap readOutputBitmap() {
        return getResultBitmap();
    }

    public Bitmap captureBitmap() {
        return getResultBitmap();
    }

    public synchronized void release() {
        params.clear();
        source = null;
        result = null;
    }
}

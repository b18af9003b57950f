// A stand-in for the native/GL render engine's particle component base (see BaseComponent).
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.data.StickerConfigInfo;

public class BaseParticleComponent extends BaseComponent {
    public BaseParticleComponent(Context context, ComponentType type) {
        super(context, type);
    }

    public void destroy() { }
    public void setSize(int width, int height) { }
    public void setParticleSource(String source, StickerConfigInfo config) { }
    public void updateLandmarks(float[][] faces, float[][] leftEye, float[][] rightEye, float[][] nose,
                                float[][] mouth, float[] rotates, boolean mirrored, int orientation) { }

    @Override
    public void release() {
        // This release only calls destroy, whose body is empty in this stub.
        destroy();
    }
}

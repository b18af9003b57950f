/*
 * Draws face-anchored particle effects over the input texture. setParticleSource builds a particle
 * engine for a source path, and updateLandmarks stores faces and feeds them to the engine. draw
 * copies the input into an offscreen framebuffer, renders particles over it either from the engine
 * cache or from the points given to setCache, then copies the result into targetFbo. Framebuffers
 * and programs are created lazily in draw and recreated when the input size changes.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.particle.StickerParticleEngine;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.glutils.BaseProgram;
import com.cydelor.particlelib.glutils.FrameBufferUtil;

public class StickerParticleComponent extends BaseParticleComponent {
    private StickerParticleEngine particleEngine = null;
    private FrameBufferUtil frameBuffer;
    private BaseProgram blendProgram;
    private BaseProgram drawProgram;
    /**
     * Input size seen on the previous draw, compared each frame to detect a resize.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    private String particlePath = null;
    private float[][] landmarks;
    private boolean useCache;
    private float[][] points;
    private FrameBufferUtil secondFrameBuffer;
    /**
     * Set by setSize. Landmarks only reach the engine once both values are non-zero.
     */
    private int width, height;

    public StickerParticleComponent(Context context) {
        super(context, ComponentType.StickerParticle);
        initialize(context, false);
    }

    @Override
    public boolean isSeparateLayer() {
        return false;
    }

    @Override
    public boolean draw() {
        // Both early exits still call the particle library's per-frame method before returning
        // false.
        if (landmarks == null || landmarks.length == 0) {
            BZParticleUtil.particlesOnDrawFrame(0, -1);
            return false;
        }

        if (particleEngine == null || inputTexture == null || targetFbo == null) {
            BZParticleUtil.particlesOnDrawFrame(0, -1);
            return false;
        }
        // Recreate the GL resources when the input size changes
        if (lastWidth != inputTexture.getWidth() || lastHeight != inputTexture.getHeight()) {
            if (frameBuffer != null) {
                frameBuffer.release();
                frameBuffer = null;
            }

            if (drawProgram != null) {
                drawProgram.release();
                drawProgram = null;
            }

            if (blendProgram != null) {
                blendProgram.release();
                blendProgram = null;
            }

            if (secondFrameBuffer != null) {
                secondFrameBuffer.release();
                secondFrameBuffer = null;
            }
        }
        // Recorded after the check, so the next frame compares against this one.
        lastWidth = inputTexture.getWidth();
        lastHeight = inputTexture.getHeight();

        if (frameBuffer == null) {
            frameBuffer = new FrameBufferUtil(inputTexture.getWidth(), inputTexture.getHeight());
        }

        if (drawProgram == null) {
            drawProgram = new BaseProgram(false);
        }

        if (blendProgram == null) {
            blendProgram = new BaseProgram(false);
        }

        if (secondFrameBuffer == null) {
            secondFrameBuffer = new FrameBufferUtil(inputTexture.getWidth(), inputTexture.getHeight());
        }

        // The input is drawn into frameBuffer first. Blending is then turned off and stays off,
        // and the particles are drawn over the copy.
        frameBuffer.bindFrameBuffer();
        blendProgram.draw(inputTexture.getTexName());
        GLES20.glDisable(GLES20.GL_BLEND);
        // setCache chooses between the engine's cached particles and the supplied points.
        if (useCache) {
            particleEngine.drawCache();
        } else {
            particleEngine.draw(points);
        }
        frameBuffer.unbindFrameBuffer();

        // The composited frame is copied into targetFbo with the plain draw program.
        targetFbo.bindFrameBuffer();
        drawProgram.draw(frameBuffer.getFrameBufferTextureID());
        targetFbo.unbindFrameBuffer();

        return true;
    }

    /**
     * After this, draw rebuilds its programs and buffers but returns false until setParticleSource
     * creates a new engine.
     */
    @Override
    public void destroy() {
        if (particleEngine != null) {
            particleEngine.onPause();
            particleEngine.release();
            particleEngine = null;
        }

        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }

        if (drawProgram != null) {
            drawProgram.release();
            drawProgram = null;
        }

        if (blendProgram != null) {
            blendProgram.release();
            blendProgram = null;
        }

        if (secondFrameBuffer != null) {
            secondFrameBuffer.release();
            secondFrameBuffer = null;
        }
    }

    /**
     * This releases the engine and drops the reference, so a later setParticleSource with the same
     * source builds a new engine.
     */
    public void pause() {
        if (particleEngine != null) {
            particleEngine.onPause();
            particleEngine.release();
            particleEngine = null;
        }
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void setParticleSource(String source, StickerConfigInfo config) {
        if (config == null || source == null) {
            return;
        }

        // An existing engine for the same path is kept. Otherwise the old engine is paused and
        // released, and a new one is built from the config's particle infos.
        if (particleEngine != null && !TextUtils.isEmpty(particlePath) && particlePath.equals(source)) {
            return;
        }
        if (particleEngine != null) {
            particleEngine.onPause();
            particleEngine.release();
        }
        particleEngine = new StickerParticleEngine(context, source, config.getParticleInfos());
        particlePath = source;
    }

    @Override
    public void updateLandmarks(float[][] faces, float[][] leftEye, float[][] rightEye, float[][] nose, float[][] mouth, float[] rotates, boolean mirrored, int orientation) {
        // Stored even without an engine, so draw's face check always reflects the latest update.
        landmarks = faces;
        if (particleEngine != null && width != 0 && height != 0) {
            particleEngine.setLandMarks(faces, height, width, mirrored);
        }
    }

    /**
     * points are used by draw only when useCache is false.
     */
    public void setCache(float[][] points, boolean useCache) {
        this.points = points;
        this.useCache = useCache;
    }

}

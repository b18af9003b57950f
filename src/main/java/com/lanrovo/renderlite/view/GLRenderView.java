/*
 * Base GL view that sets up EGL and installs itself as its own renderer, leaving empty renderer
 * callbacks for subclasses to override. The constructor applies initOptions, makes the view
 * non-opaque, picks the GLES client version and a matching config chooser, and then sets the
 * renderer and requests a first render.
 */
package com.lanrovo.renderlite.view;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.util.AttributeSet;
import android.util.Log;

import com.lanrovo.renderlite.util.GlUtil;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

class GLRenderView extends GLTextureView implements GLTextureView.Renderer {
    public GLRenderView(Context context) {
        // Delegates so both constructors share one setup path.
        this(context, null);
    }

    protected void configureEgl() {
        if (GlUtil.isGles3Supported(getContext())) {
            // Uses client version 3 when supported and 2 otherwise; the config chooser below asks
            // for the matching renderable type.
            setEGLContextClientVersion(3);
        } else {
            setEGLContextClientVersion(2);
            Log.e("GLRenderView", "OpenGL ES 3.0 not supported on device");
        }
        // 设置Surface颜色缓冲.
        setEGLConfigChooser(new GLTextureView.EGLConfigChooser() {
            @Override
            public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
                // Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil; the
                // entries alternate key and value and end with EGL_NONE.
                int[] attrib_list = new int[]{
                        EGL10.EGL_RED_SIZE, 8,
                        EGL10.EGL_GREEN_SIZE, 8,
                        EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_ALPHA_SIZE, 8,
                        EGL10.EGL_DEPTH_SIZE, 16,
                        EGL10.EGL_STENCIL_SIZE, 0,
                        EGL14.EGL_RENDERABLE_TYPE, GlUtil.isGles3Supported(getContext()) ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT,
                        EGL10.EGL_NONE
                };
                EGLConfig[] configs = new EGLConfig[1];
                int[] configCounts = new int[1];
                // Asks for a single config only; when none match, null is returned and handling is
                // left to GLTextureView.
                egl.eglChooseConfig(display, attrib_list, configs, 1, configCounts);
                if (configCounts[0] == 0) {
                    return null;
                } else {
                    return configs[0];
                }
            }
        });
    }

    protected void initRenderer() {
        setRenderer(this);
        setRenderMode(0);
        requestRender();
    }

    public GLRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOptions(false, false);

        // Non-opaque, matching the zero-alpha clear colour that the subclasses use.
        setOpaque(false);

        configureEgl();

        initRenderer();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {

    }
}

// A stand-in for the native/GL render engine's FrameEffectComponent: keeps its settings, draws nothing (see BaseComponent).
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.data.EditFrame;
import com.lanrovo.render.engine.data.Frame;

public class FrameEffectComponent extends BaseComponent {
    public FrameEffectComponent(Context context) {
        super(context, ComponentType.FrameEffect);
    }

    private int frameType;
    private Frame frame;
    private EditFrame editFrame;
    private String framePath;

    public int getFrameType() { return frameType; }
    public void setFrameType(int type) { frameType = type; }
    /**
     * Turns true once a frame, an edit frame or a path is set; the frame type plays no part.
     */
    public boolean isEnabled() { return frame != null || editFrame != null || framePath != null; }
    public void setFrame(Frame frame) { this.frame = frame; }
    public void setEditFrame(EditFrame editFrame) { this.editFrame = editFrame; }
    public void setFramePath(String path) { framePath = path; }
}

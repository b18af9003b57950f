// A stand-in for the native/GL render engine's RotateComponent: keeps its settings, draws nothing (see BaseComponent).
package com.lanrovo.render.engine.component;

import android.content.Context;


public class RotateComponent extends BaseComponent {
    public RotateComponent(Context context) {
        super(context, ComponentType.Rotate);
    }

    private int rotation;

    public int getRotation() { return rotation; }
    public void setRotation(int rotation) { this.rotation = rotation; }
}

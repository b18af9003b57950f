// A stand-in for the native/GL render engine's CopyLayerComponent: keeps its settings, draws nothing (see BaseComponent).
package com.lanrovo.render.engine.component;

import android.content.Context;


public class CopyLayerComponent extends BaseComponent {
    public CopyLayerComponent(Context context) {
        super(context, ComponentType.CopyLayer);
    }

    private boolean flipX;
    private boolean flipY;
    private boolean enabled = true;

    public void setFlip(boolean flipX, boolean flipY) { this.flipX = flipX; this.flipY = flipY; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

}

// A stand-in for the native/GL render engine's CopyLayerComponent: keeps its settings, draws nothing (see BaseComponent).
package com.lanrovo.render.engine.component;

import android.content.Context;


public class CopyLayerComponent extends BaseComponent {
    public CopyLayerComponent(Context context) {
        super(context, ComponentType.CopyLayer);
    }

}

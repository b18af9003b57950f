// A stand-in for the native/GL render engine's component factory: builds the component of each type (the project's sticker components, stand-ins for the rest).
package com.lanrovo.render.engine.component;

import android.content.Context;

public final class ComponentFactory {
    private ComponentFactory() {
    }

    /** The component for a type; null for a type that has none. */
    public static BaseComponent create(ComponentType type, Context context) {
        switch (type) {
            case NV21Convertor: return new NV21ConvertComponent(context);
            case Crop: return new CropComponent(context);
            case Rotate: return new RotateComponent(context);
            case Mirror:
            case CopyLayer: return new CopyLayerComponent(context);
            case CPUBeauty: return new CPUBeautyComponent(context);
            case GLBeauty: return new GLBeautyComponent(context);
            case FacialShape: return new FacialShapeComponent(context);
            case FaceDeform: return new FaceDeformComponent(context);
            case FacialMakeup: return new FacialMakeupComponent(context);
            case Filter: return new FilterComponent(context);
            case ColorAdjust: return new ColorAdjustComponent(context);
            case Brightness: return new BrightnessComponent(context);
            case StickerMulti: return new StickerMultiComponent(context);
            case StickerParticle: return new StickerParticleComponent(context);
            case MaskMix: return new MaskMixComponent(context);
            case FrameEffect: return new FrameEffectComponent(context);
            case WaterMark: return new WatermarkComponent(context);
            default: return null;
        }
    }
}

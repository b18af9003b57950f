// A stand-in for the native/GL render engine's sticker callback of the render engine.
package com.lanrovo.render.engine.callback;

public interface StickerCallback extends com.lanrovo.render.engine.landmark.StickerCallback {
}

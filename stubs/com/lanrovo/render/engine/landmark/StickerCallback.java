// A stand-in for the native/GL render engine's sticker callbacks of the landmark processor.
package com.lanrovo.render.engine.landmark;

public interface StickerCallback {
}

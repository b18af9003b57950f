package com.lanrovo.renderlite.listener;

public interface TextureUpdateListener {
    /** The engine's output texture after a frame was rendered. */
    void onTextureUpdate(int texture, int width, int height);
}

package com.cydelor.render.provider;

/** Makes the video provider for the texture slot texIndex of a renderer. */
public interface IProviderCallback {
    IVideoProvider createVideoProvider(int texIndex);
}

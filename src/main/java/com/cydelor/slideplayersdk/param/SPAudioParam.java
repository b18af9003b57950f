package com.cydelor.slideplayersdk.param;

/** The sound track of a slide: its file and the layer (or length) it belongs to. */
public class SPAudioParam {
    public int layerId;
    public String path;
}

package com.cydelor.codecsdk.base.param;

/** A transcode job: source and target files, the part to keep (ms; end 0: to the end), the target kind (1: audio only). */
public class TranscodeParam {
    public String srcPath;
    public String dstPath;
    public long clipStartTimeMs;
    public long clipEndTimeMs;
    public int dstMediaType;
}

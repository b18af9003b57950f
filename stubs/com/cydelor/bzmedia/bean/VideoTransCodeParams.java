// A stand-in for the native BZMedia library's transcode parameters (see BZMedia).
package com.cydelor.bzmedia.bean;

public class VideoTransCodeParams {
    private String inputPath;
    private String outputPath;
    private boolean doWithVideo;
    private boolean doWithAudio;
    private int frameRate;
    private boolean userSoftDecode;
    private boolean needCallBackVideo;

    public void setInputPath(String inputPath) { this.inputPath = inputPath; }
    public String getInputPath() { return inputPath; }
    public void setOutputPath(String outputPath) { this.outputPath = outputPath; }
    public String getOutputPath() { return outputPath; }
    public void setDoWithVideo(boolean doWithVideo) { this.doWithVideo = doWithVideo; }
    public void setDoWithAudio(boolean doWithAudio) { this.doWithAudio = doWithAudio; }
    public void setFrameRate(int frameRate) { this.frameRate = frameRate; }
    public void setUserSoftDecode(boolean userSoftDecode) { this.userSoftDecode = userSoftDecode; }
    public void setNeedCallBackVideo(boolean needCallBackVideo) { this.needCallBackVideo = needCallBackVideo; }
}

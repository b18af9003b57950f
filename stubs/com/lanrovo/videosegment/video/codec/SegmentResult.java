package com.lanrovo.videosegment.video.codec;

/**
 * A stand-in for the video segmentation SDK's result type: the edit processor hands one to its
 * layer callback. Nothing reads its members.
 */
public class SegmentResult {
}

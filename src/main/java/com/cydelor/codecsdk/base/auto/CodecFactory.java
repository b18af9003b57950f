package com.cydelor.codecsdk.base.auto;

import android.content.Context;

import com.cydelor.codecsdk.base.asbtract.IAudioFrameReader;
import com.cydelor.codecsdk.base.asbtract.IEncodeController;
import com.cydelor.codecsdk.base.asbtract.IMediaTranscoder;
import com.cydelor.codecsdk.base.asbtract.IVideoDecoder;
import com.cydelor.codecsdk.base.asbtract.IVideoFrameReader;

/** Picks the codec implementations for the device. */
public final class CodecFactory {
    private CodecFactory() {
    }

    /**
     * A frame reader. decodeType and outputFormat choose hardware/software decoding and the pixel
     * format of the native codecs; the reader here decodes through MediaMetadataRetriever to RGBA.
     */
    public static IVideoFrameReader createVideoFrameReaderAuto(Context context, int decodeType, int outputFormat) {
        return new RetrieverFrameReader(context);
    }

    /** A decoder for a video player; here a software decoder that gives NV21 frames. */
    public static IVideoDecoder createVideoDecoderAuto(Context context) {
        return new RetrieverVideoDecoder(context);
    }

    /** A transcoder; type chooses the native or system codec, here it copies samples through MediaMuxer. */
    public static IMediaTranscoder createMediaTranscodeAuto(Context context, int type) {
        return new MuxerTranscoder();
    }

    /** An encoder; type 1 asks for MediaCodec. The stand-in writes raw YUV420p frames. */
    public static IEncodeController createEncodeControllerAuto(Context context, int type) {
        return new RawYuvEncodeController();
    }

    /** A sound track reader; the stand-in reads the track's format but decodes no frames. */
    public static IAudioFrameReader createAudioFrameReaderAuto(Context context) {
        return new ExtractorAudioReader(context);
    }
}

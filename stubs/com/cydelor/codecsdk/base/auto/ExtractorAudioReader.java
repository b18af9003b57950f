// Stand-in for the native audio frame reader: reads the track's format, decodes no PCM frames.
package com.cydelor.codecsdk.base.auto;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.cydelor.codecsdk.base.asbtract.IAudioFrameReader;
import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.codecsdk.base.listener.OnErrorInfoListener;

public class ExtractorAudioReader implements IAudioFrameReader {
    private final Context context;
    private final AudioInfo info = new AudioInfo();
    private OnErrorInfoListener errorListener;

    public ExtractorAudioReader(Context context) {
        this.context = context;
    }

    @Override
    public void load(Uri uri) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(context, uri, null);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    info.channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    info.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    info.duration = format.containsKey(MediaFormat.KEY_DURATION)
                            ? format.getLong(MediaFormat.KEY_DURATION) / 1000L : 0L;
                    break;
                }
            }
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onErrorInfo(null, "cannot load " + uri + ": " + e.getMessage());
            }
        } finally {
            extractor.release();
        }
    }

    @Override
    public AudioInfo getAudioInfo() {
        return info;
    }

    @Override
    public void setOnErrorInfoListener(OnErrorInfoListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnFrameAvailableListener(OnFrameAvailableListener listener) {
    }

    @Override
    public void readAsync(long startMs, long endMs) {
    }

    @Override
    public void destroy() {
    }
}

package com.cydelor.codecsdk.base.asbtract;

import android.net.Uri;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.listener.OnErrorInfoListener;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;

/** Reads single frames of a video by time. */
public interface IVideoFrameReader {
    void setSyncMode(boolean sync);

    void setStrategyType(int type);

    void load(Uri uri);

    VideoInfo getVideoInfo();

    /** Frame times to snap requests to; without them a request reads the closest frame. */
    void setPtsInfo(VideoPtsInfo ptsInfo);

    /** The frame at ptsUs (microseconds), or null when it cannot be read. */
    VideoFrame readFrameSync(long ptsUs);

    void destroy();

    void setOnErrorInfoListener(OnErrorInfoListener listener);

    /** Sets up the reader's GL resources on the calling (GL) thread. */
    void glInit();

    void glUnInit();

    /** Goes back to the start, so reading begins again from the first frame. */
    void rewind();
}

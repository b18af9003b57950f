/*
 * Checks how VideoPtsInfo maps a requested time to a frame time. It also checks that an unreadable
 * video path gives an empty time list and a reader that returns no frame.
 */
package com.cydelor.codecsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.cydelor.codecsdk.base.asbtract.IVideoFrameReader;
import com.cydelor.codecsdk.base.auto.CodecFactory;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;
import com.cydelor.codecsdk.ffmpeg.util.FFmpegUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoPtsTest {

    @Test
    public void requestSnapsToTheFrameShownAtThatTime() {
        VideoPtsInfo info = new VideoPtsInfo(Arrays.asList(0L, 33_333L, 66_666L, 100_000L));
        // 50,000 falls between 33,333 and 66,666, so the frame still on screen, 33,333, is chosen,
        // while an exact match returns itself.
        assertEquals(33_333L, info.frameTimeAt(50_000L));
        assertEquals(66_666L, info.frameTimeAt(66_666L));
        // Times below the first frame clamp to 0, and times past the last, such as 10,000,000,
        // clamp to 100,000.
        assertEquals(0L, info.frameTimeAt(-5L));
        assertEquals(100_000L, info.frameTimeAt(10_000_000L));
    }

    @Test
    public void unreadableVideoGivesNoTimesAndNoFrame() {
        assertTrue(FFmpegUtil.getVideoPtsInfo("/no/such/video.mp4").pts.isEmpty());
        IVideoFrameReader reader = CodecFactory.createVideoFrameReaderAuto(RuntimeEnvironment.getApplication(), 2, 3);
        reader.load(Uri.parse("/no/such/video.mp4"));
        assertNull(reader.readFrameSync(0));
        reader.destroy();
    }
}

/*
 * Looks through the device's codec list for a hardware-accelerated H.264 decoder, skipping
 * encoders; any RuntimeException while listing codecs counts as no such decoder.
 */
package com.cydelor.bzmedia.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Device media abilities.
 */
public class BZDeviceUtils {

    /** True when the device has a hardware (non-software) H.264 decoder. */
    public static boolean hardDecoderEnable() {
        try {
            MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
            for (MediaCodecInfo info : infos) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    // The MIME type is matched ignoring case, and the first decoder that is both
                    // AVC and hardware-accelerated ends the search with true.
                    if ("video/avc".equalsIgnoreCase(type) && info.isHardwareAccelerated()) {
                        return true;
                    }
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        return false;
    }
}

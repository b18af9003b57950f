/*
 * Builds photo paths under CameraStorage.cameraDir from a capture time, in the form
 * IMG_yyyyMMdd_HHmmss with an optional counter and a .jpg extension. One shared TimestampNamer is
 * created lazily under the class lock. Each name is made while holding that namer, because its
 * formatter and counters change on every call.
 */
package com.cydelor.justshot.advanceedit.media;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoFileNamer {
    private static TimestampNamer timestampNamer;

    private static class TimestampNamer {
        private long lastTimeMillis;
        private int sameSecondCount;

        private SimpleDateFormat formatter;

        public TimestampNamer(String format) {
            formatter = new SimpleDateFormat(format);
        }

        public String nextName(long timeMillis) {
            Date date = new Date(timeMillis);
            StringBuilder builder = new StringBuilder(formatter.format(date));
            // When take photo rapidly, the file name may be the same.
            if (timeMillis / 1000 == lastTimeMillis / 1000) {
                sameSecondCount++;
                builder.append("_").append(sameSecondCount);
            } else {
                lastTimeMillis = timeMillis;
                sameSecondCount = 0;
            }
            return builder.toString();
        }
    }

    public static String makePhotoPath(long timeMillis ) {
        synchronized (PhotoFileNamer.class) {
            if (timestampNamer == null) {
                timestampNamer = new TimestampNamer("'IMG'_yyyyMMdd_HHmmss");
            }
        }
        synchronized (timestampNamer) {
            return CameraStorage.cameraDir + "/" +
                    timestampNamer.nextName(timeMillis) + ".jpg";
        }
    }
}

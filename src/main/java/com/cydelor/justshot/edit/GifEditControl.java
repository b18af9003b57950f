/*
 * Turns the current source file into a GIF and drives the live GIF preview in a BZVideo4GifView. A
 * save builds a timestamped output path and runs a GifSaveTask through the loading helper. That
 * task calls generateGif, which encodes one frame from an existing .jpg or .png, or many frames
 * parsed from a video. Each frame can be overlaid with the cached watermark and an optional caller
 * bitmap before it reaches the encoder. The speed field feeds both the encoder timing and the
 * preview parser, and setSpeed restarts the preview so the two stay matched.
 */
package com.cydelor.justshot.edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.bzmedia.widget.BZVideo4GifView;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.resource.AppHelper;
import com.cydelor.resource.SettingsHelper;
import com.cydelor.resource.ViewUtils;

import java.io.File;

public class GifEditControl extends BaseEditControl {

    private BZVideo4GifView videoView;
    private Bitmap watermark;
    /**
     * Playback speed factor; starts at 2.0, which isDoubleSpeed treats as the doubled setting.
     */
    private float speed;
    /**
     * True between startParse and stopParse, so stopParse only touches the view when a preview
     * parse was started.
     */
    private boolean parsing = false;

    public GifEditControl(BZVideo4GifView videoView) {
        super();
        this.videoView = videoView;
        speed = 2.0f;
    }

    @Override
    public void save(final Activity activity, final SaveCallback callback) {
        saveGif(activity, callback, null);
    }

    public void saveGif(final Activity activity, final SaveCallback callback, final Bitmap bitmap) {
        long startTime = System.currentTimeMillis();
        final String path = SettingsHelper.buildGifPath(startTime);

        final GifSaveTask task = new GifSaveTask(this, path, bitmap, startTime, activity, callback);
        // new Handler() binds to the calling thread's Looper, so saveGif has to be called from a
        // thread that has one, such as the main thread.
        AppHelper.runWithLoading(activity, task, new Handler());
    }

    public void captureWatermark(View root, int displayWidth, int height) {
        // Captures once and reuses the bitmap; a new capture happens only after release has
        // recycled it.
        if (watermark == null || watermark.isRecycled()) {
            watermark = ViewUtils.captureBitmap(root, displayWidth, height);
        }
    }

    void generateGif(String outputPath, Bitmap bitmap) {
        // An existing .jpg or .png gives a one-frame GIF; anything else, including a null path, is
        // handed to the video parser.
        if (filePath != null && isValidImage()) {
            createGifFromJpeg(filePath, outputPath, bitmap);
        } else {
            generateGifFromVideo(filePath, outputPath, bitmap);
        }
    }

    @Override
    public void release() {
        if (watermark != null) {
            watermark.recycle();
        }
    }

    public boolean isValidImage() {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() && (filePath.endsWith(".jpg") || filePath.endsWith(".png"));
    }

    /**
     * Draws the watermark and then the front bitmap, each stretched to the back bitmap's full
     * size, onto a mutable ARGB_8888 copy; the back bitmap itself is not drawn on, and null is
     * returned when it is missing or recycled.
     */
    private Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap) {
        Bitmap bitmap = null;
        if (backBitmap != null && !backBitmap.isRecycled()) {
            bitmap = backBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);
            Rect dst = new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight());

            if (watermark != null && !watermark.isRecycled()) {
                Rect src = new Rect(0, 0, watermark.getWidth(), watermark.getHeight());
                canvas.drawBitmap(watermark, src, dst, null);
            } else {
                LogUtils.logDebug("GifEditControl", "mergeBitmap waterBitmap is error");
            }

            if (frontBitmap != null && !frontBitmap.isRecycled()) {
                Rect fSrc = new Rect(0, 0, frontBitmap.getWidth(), frontBitmap.getHeight());
                canvas.drawBitmap(frontBitmap, fSrc, dst, null);
            } else {
                LogUtils.logError("GifEditControl", "mergeBitmap frontBitmap is error");
            }
        } else {
            LogUtils.logError("GifEditControl", "mergeBitmap backBitmap is error");
        }
        return bitmap;
    }

    @Override
    public void deleteFile() {
        // Leaves the file in place unless the saving flag has been set.
        if (!saving) {
            return;
        }

        super.deleteFile();
    }

    public void generateGifFromVideo(String videoPath, String gifPath, final Bitmap bitmap) {
        int width = 240;
        int height = 240;
        // The fourth argument is 200 divided by speed: 2.0 gives 100 and 1.0 gives 200.
        final long gifEncoder = BZMedia.initGifEncoder(gifPath, width, height, (int) (200 * (1 / getSpeed())), 80);
        long startTime = System.currentTimeMillis();
        LogUtils.logDebug("GifEditControl", "start video parse =" + startTime);
        BZMedia.parseVideo4Gif(videoPath, 5, new BZMedia.OnGifBitmapParseListener() {
            @Override
            public void onBitmapParseSuccess(Bitmap rgbBitmap) {
                // With nothing to overlay, the parsed frame goes straight to the encoder;
                // otherwise a merged copy is encoded and recycled right after.
                if (bitmap != null || watermark != null) {
                    LogUtils.logDebug("GifEditControl", "get gif from video when parse");
                    long startTime = System.currentTimeMillis();
                    Bitmap mergedBitmap = mergeBitmap(rgbBitmap, bitmap);
                    BZLogUtil.d("GifEditControl", "getGifFromVideo merge bitmap =" + (System.currentTimeMillis() - startTime));
                    BZMedia.addGifData(gifEncoder, mergedBitmap);
                    BZLogUtil.d("GifEditControl", "getGifFromVideo addGifData =" + (System.currentTimeMillis() - startTime));
                    recycleBitmap(mergedBitmap);
                } else {
                    BZMedia.addGifData(gifEncoder, rgbBitmap);
                }
            }
        });
        BZLogUtil.d("GifEditControl", "getGifFromVideo=" + (System.currentTimeMillis() - startTime));
        // The encoder is stopped as soon as parseVideo4Gif returns, and the caller's overlay is
        // recycled, so neither can be used afterwards.
        BZMedia.stopGifEncoder(gifEncoder);
        recycleBitmap(bitmap);
    }

    private String createGifFromJpeg(String videoPath, String gifPath, final Bitmap bitmap) {
        if (!isValidImage()) {
            return null;
        }

        // Fallback when no output path is given, using the current time.
        if (gifPath == null) {
            gifPath = SettingsHelper.buildGifPath(System.currentTimeMillis());
        }

        long startTime = System.currentTimeMillis();

        int width = 240;
        int height = 240;
        final long gifEncoder = BZMedia.initGifEncoder(gifPath, width, height, (int) (200 * (1 / getSpeed())), 80);

        Bitmap rgbBitmap = BitmapFactory.decodeFile(videoPath);
        if (watermark == null && bitmap == null) {
            BZMedia.addGifData(gifEncoder, rgbBitmap);
        } else {
            Bitmap sourceBitmap = rgbBitmap;
            // The decoded source is recycled once merged, so only the merged copy is encoded.
            rgbBitmap = mergeBitmap(rgbBitmap, bitmap);
            recycleBitmap(sourceBitmap);
            BZMedia.addGifData(gifEncoder, rgbBitmap);
        }
        BZMedia.stopGifEncoder(gifEncoder);
        recycleBitmap(bitmap);
        recycleBitmap(rgbBitmap);
        BZLogUtil.d("GifEditControl", "getGifFromJpeg耗时=" + (System.currentTimeMillis() - startTime));
        return gifPath;
    }

    private float getSpeed() {
        return speed;
    }

    public boolean isDoubleSpeed() {
        return speed == 2.0f;
    }

    public void setSpeed(float speed) {
        // The preview is stopped, retuned and restarted so parsing picks up the new speed.
        stopParse();
        this.speed = speed;
        videoView.adjustGifParseSpeed(getSpeed());
        startParse();
    }

    public void startParse() {
        // Without a source file there is nothing to preview, and parsing stays false.
        if (filePath == null) {
            return;
        }

        parsing = true;

        long startTime = System.currentTimeMillis();
        videoView.startParseVideo4Gif(filePath, getSpeed(), 5);
        BZLogUtil.d("GifEditControl", "parseGif 耗时=" + (System.currentTimeMillis() - startTime));
    }

    public void stopParse() {
        if (!parsing) {
            return;
        }

        parsing = false;

        videoView.stopParseGif();
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

}

/*
 * Shows an image decoded from the base class's sourceUri in a fixed-ratio crop view and returns
 * the crop as a cached file path. Confirming crops and saves on a worker thread, retrying with
 * ImageFileHelper when an UnsatisfiedLinkError interrupts the ImageUtil calls, then finishes on
 * the UI thread. On notched screens the tips label is moved below the cutout.
 */
package com.cydelor.challenge.userprofile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ImageFileHelper;
import com.cydelor.challenge.notch.NotchHelper;
import com.cydelor.challenge.widget.CropImageViewDisposable;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.editor.BaseCropActivity;
import com.cydelor.editor.util.ImageUtil;

public class SweetChatCropActivity extends BaseCropActivity implements NotchHelper.CutoutCallback {

    private CropImageViewDisposable cropView;
    private TextView tipsView;
    /** The cache key the crop is saved under and returned as. */
    private final String fileName = "crop_" + System.currentTimeMillis() + ".jpg";

    public void onCancelClick(View view) {
        // Forwards to the base class's cancel handler.
        super.onCancleClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_chat_fixed_crop);

        cropView = findViewById(R.id.civ_crop_view);
        // The aspect ratio, source URI, size limits and quality used in this class are fields of
        // BaseCropActivity.
        cropView.setAspectRatio(aspectRatioX, aspectRatioY);

        // Without a URI nothing is shown. A null decode reaches onBitmapReady, which closes the
        // screen.
        if (sourceUri != null) {
            cropBitmap =
                    BitmapUtils.decodeUri(
                            sourceUri, getApplicationContext(), maxWidth, maxHeight);
            onBitmapReady();
        }

        findViewById(R.id.tv_crop_confirm)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                cropAndReturn();
                            }
                        });

        tipsView = findViewById(R.id.tv_crop_tips);
        // tipsView is assigned before the cutout query, so onCutoutResult can adjust it whenever
        // the callback arrives.
        registerInsetsListener();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time focus returns, the flags from ActivityUtils.getSystemUiFlags are OR-ed into
        // the current ones, so existing flags are kept.
        if (hasFocus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(
                        decorView.getSystemUiVisibility() | ActivityUtils.getSystemUiFlags());
            }
        }
    }

    private void registerInsetsListener() {
        // Only notched devices enter cutout mode and get a transparent status bar. The info
        // request answers through onCutoutResult, since this activity is the callback.
        if (NotchHelper.getInstance().hasNotch(this)) {
            NotchHelper.getInstance().enableCutoutMode(this);
            ActivityUtils.enableStatusBarTransparent(SweetChatCropActivity.this);
            NotchHelper.getInstance().getCutoutInfo(this, this);
        }
    }

    private void cropAndReturn() {
        // The crop and file write run off the UI thread. After either branch completes, finish is
        // posted back with runOnUiThread.
        new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Crop the image and return.
                                    final Bitmap croppedImage;
                                    String filePath = null;
                                    // A null crop rect, or a null or recycled crop, skips
                                    // setResult, so the screen closes without this method setting
                                    // a result.
                                    final RectF cropRect = cropView.getCropRect();
                                    croppedImage = (cropRect != null)
                                            ? ImageUtil.cropBitmap(cropBitmap, cropRect) : null;
                                    if (croppedImage != null && !croppedImage.isRecycled()) {
                                        filePath = ImageUtil.saveToCache(getApplicationContext(),
                                                croppedImage, fileName, quality);
                                        Intent intent = new Intent();
                                        intent.putExtra(
                                                "crop_bitmap_key", filePath);
                                        setResult(Activity.RESULT_OK, intent);
                                    }
                                } catch (UnsatisfiedLinkError error) {
                                    // An UnsatisfiedLinkError means a native method reached in the
                                    // try block could not be linked. The same crop and save are
                                    // then redone with ImageFileHelper under the same file name
                                    // and quality. No other throwable is caught here.
                                    Bitmap croppedImage = null;
                                    final RectF cropRect = cropView.getCropRect();
                                    croppedImage = (cropRect != null)
                                            ? ImageFileHelper.cropBitmap(cropBitmap, cropRect) : null;
                                    if (croppedImage != null && !croppedImage.isRecycled()) {
                                        String filePath =
                                                ImageFileHelper.saveToCache(
                                                        getApplicationContext(),
                                                        croppedImage,
                                                        fileName,
                                                        quality);
                                        Intent intent = new Intent();
                                        intent.putExtra("crop_bitmap_key", filePath);
                                        setResult(Activity.RESULT_OK, intent);
                                    }
                                }

                                runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        });
                            }
                        })
                .start();
    }

    @Override
    protected void onBitmapReady() {
        // A null or recycled decode leaves nothing to crop, so the screen closes.
        if (cropBitmap != null && !cropBitmap.isRecycled()) {
            cropView.setImageBitmap(cropBitmap);
        } else {
            finish();
        }
    }

    @Override
    public void onCutoutResult(boolean hasCutout, Rect rect, Rect navRect) {
        // Pushes the tips label down by the cutout's height; for example, a 96 px high cutout rect
        // gives a 96 px top margin. The cast requires the parent to supply margin-type layout
        // params.
        if (hasCutout && rect != null) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) tipsView.getLayoutParams();
            layoutParams.topMargin = rect.height();
            tipsView.setLayoutParams(layoutParams);
        }
    }
}

/*
 * Base screen for crop activities. onCreate reads the source image URI and size limits from the
 * launching intent and opens an image picker if no URI is given. A picked image is decoded into
 * loadedBitmap within maxWidth × maxHeight, and onBitmapLoaded lets the subclass proceed. When the
 * intent already carries a URI, no bitmap is decoded here. Both bitmaps are recycled on destroy,
 * and screen changes use slide animations looked up by resource name.
 */
package com.cydelor.justshot.templateedit.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.cydelor.common.utils.AssertUtil;
import com.cydelor.common.utils.bitmap.BitmapUtil;
import com.cydelor.justshot.base.BaseActivity;

/**
 * @descri 裁切的基类页面
 */
public abstract class CloudBaseCropActivity extends BaseActivity {
    protected Uri inputUri;
    /**
     * Called from onActivityResult right after loadedBitmap is decoded from the picked image.
     */
    protected abstract void onBitmapLoaded();

    protected Bitmap loadedBitmap = null;
    protected Bitmap resultBitmap = null;

    protected int maxWidth;
    protected int maxHeight;
    protected int minWidth = 200;
    protected int minHeight = 200;

    protected String compressFormat;

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // getIdentifier returns 0 when the named animation is missing, and 0 means no animation
        // for that side.
        overridePendingTransition(getResources().getIdentifier("slide_in", "anim", getPackageName()), getResources().getIdentifier("slide_out", "anim", getPackageName()));
    }

    @Override
    public void finish() {
        super.finish();

        // The transition override has to follow finish() to apply to this closing.
        overridePendingTransition(getResources().getIdentifier("slide_in_back", "anim", getPackageName()), getResources().getIdentifier("slide_out_back", "anim", getPackageName()));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        inputUri = intent.getData();
        // aspect ratio and quality extras are read but not used
        intent.getIntExtra("aspectRatioX", 1);
        intent.getIntExtra("aspectRatioY", 1);
        intent.getIntExtra("quality", 75);
        // Limits default to a 1024 × 1024 maximum and a 200 × 200 minimum when the extras are
        // absent.
        maxWidth = intent.getIntExtra("maxWidth", 1024);
        maxHeight = intent.getIntExtra("maxHeight", 1024);
        minWidth = intent.getIntExtra("minWidth", 200);
        minHeight = intent.getIntExtra("minHeight", 200);
        compressFormat = intent.getStringExtra("compressFormat");
        if (inputUri == null) {
            pickImage();
        }
    }

    protected void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // First tries a picker inside this app. If none resolves, the package is cleared so any
        // app's picker can answer.
        intent.setPackage(this.getPackageName());
        if (intent.resolveActivity(this.getPackageManager()) == null) {
            intent.setPackage((String) null);
        }
        if (intent.resolveActivity(this.getPackageManager()) == null) {

            AssertUtil.check(false);
            finish();
        } else {
            // Request code 1 is the one onActivityResult checks.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results leave inputUri and loadedBitmap unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            inputUri = data.getData();
            loadedBitmap = BitmapUtil.decodeBitmap(inputUri, getApplicationContext(), maxWidth, maxHeight);
            onBitmapLoaded();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finishes if an image is already loaded, otherwise opens the picker again.
     *
     * @param view
     */
    public void onCancleClick(View view) {
        if (inputUri != null)
            finish();
        else
            pickImage();
    }

    @Override
    protected void onDestroy() {
        // Nulled after recycling so later code cannot reach a recycled bitmap; this is done before
        // super.onDestroy.
        if (loadedBitmap != null && !loadedBitmap.isRecycled()) {
            loadedBitmap.recycle();
            loadedBitmap = null;
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        super.onDestroy();
    }
}

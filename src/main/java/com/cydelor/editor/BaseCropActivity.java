/*
 * Base screen for image cropping that reads crop settings from the launching Intent. When the
 * Intent carries no data URI, it opens an image picker, decodes the picked image into cropBitmap
 * and then calls the subclass's onBitmapReady. Every startActivityForResult call passes through a
 * logging helper and then plays slide-in animations, and finish plays the matching slide-back
 * ones. Both bitmaps are recycled in onDestroy, so subclasses must not use them after that.
 */
package com.cydelor.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.safedk.android.utils.Logger;
import com.cydelor.common.utils.AssertUtils;
import com.cydelor.common.utils.bitmap.BitmapUtil;

public abstract class BaseCropActivity extends Activity {
    protected Bitmap cropBitmap = null;
    protected Bitmap resultBitmap = null;
    protected int aspectRatioX;
    protected int aspectRatioY;
    protected int quality;
    protected int maxWidth;
    protected int maxHeight;
    /**
     * Overwritten in onCreate from the Intent, with the same 200 default.
     */
    protected int minWidth = 200;
    protected int minHeight = 200;
    protected Uri sourceUri;
    protected String compressFormat;

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        loggedActivityStartActivityForResult(this, intent, requestCode);
        // getIdentifier returns 0 when no anim of that name exists in the app package, and a 0 id
        // means no animation for that side.
        overridePendingTransition(this.getResources().getIdentifier("slide_in", "anim", BaseCropActivity.this.getPackageName()), this
                .getResources().getIdentifier("slide_out", "anim", BaseCropActivity.this.getPackageName()));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(this.getResources().getIdentifier("slide_in_back", "anim", BaseCropActivity.this.getPackageName()), this
                .getResources().getIdentifier("slide_out_back", "anim", BaseCropActivity.this.getPackageName()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras fall back to a 1:1 ratio, quality 75, a 1024 by 1024 maximum and a 200 by 200
        // minimum; compressFormat stays null when absent.
        sourceUri = getIntent().getData();
        aspectRatioX = getIntent().getIntExtra("aspectRatioX", 1);
        aspectRatioY = getIntent().getIntExtra("aspectRatioY", 1);
        quality = getIntent().getIntExtra("quality", 75);
        maxWidth = getIntent().getIntExtra("maxWidth", 1024);
        maxHeight = getIntent().getIntExtra("maxHeight", 1024);
        minWidth = getIntent().getIntExtra("minWidth", 200);
        minHeight = getIntent().getIntExtra("minHeight", 200);
        compressFormat = getIntent().getStringExtra("compressFormat");
        // Without a source URI the picker opens at once; with one, nothing is loaded here.
        if (null == sourceUri) {
            openImagePicker();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 belongs to the picker; any other request code, a cancel or missing data
        // finishes the activity, so a subclass starting other activities for a result would end
        // this screen.
        if (1 == requestCode && Activity.RESULT_OK == resultCode && null != data) {
            sourceUri = data.getData();
            // maxWidth and maxHeight from the Intent are passed as the decode bounds.
            cropBitmap = BitmapUtil.decodeBitmap(sourceUri, getApplicationContext(), maxWidth, maxHeight);
            onBitmapReady();
        } else {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openImagePicker() {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Prefers a picker inside this app; if none resolves, the package is cleared so any
        // installed image picker can handle it.
        intent.setPackage(getPackageName());
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent.setPackage(null);
        }

        // With no picker at all, AssertUtils is called with false and the screen closes.
        if (intent.resolveActivity(getPackageManager()) == null) {
            AssertUtils.assertTrue(false);
            finish();
        } else {
            // Goes through the logging helper and the overridden startActivityForResult, so the
            // slide animation also plays here.
            loggedStartActivityForResult(this, intent, 1);
        }
    }

    @Override
    protected void onDestroy() {
        // Recycled and cleared so the pixel memory goes with the screen; the isRecycled check
        // avoids recycling twice.
        if (null != cropBitmap && !cropBitmap.isRecycled()) {
            cropBitmap.recycle();
            cropBitmap = null;
        }
        if (null != resultBitmap && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        super.onDestroy();
    }

    protected abstract void onBitmapReady();

    /**
     * Cancel closes the screen once an image source exists; before that it reopens the picker
     * instead.
     */
    public void onCancleClick(View view) {
        if (null != sourceUri) {
            finish();
        } else {
            openImagePicker();
        }
    }

    // Logs the call, then runs Activity's own startActivityForResult; a null intent is ignored.
    public static void loggedActivityStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // The cast below requires activity to be a BaseCropActivity or it throws
        // ClassCastException; calling the private super wrapper avoids re-entering the override.
        if (intent == null) {
            return;
        }
        ((BaseCropActivity) activity).superStartActivityForResult(intent, requestCode);
    }

    // Logs the call, then runs this class's startActivityForResult; a null intent is ignored.
    public static void loggedStartActivityForResult(BaseCropActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/cydelor/editor/BaseCropActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        // Dispatches to the override, which logs again through
        // loggedActivityStartActivityForResult before reaching Activity's method.
        activity.startActivityForResult(intent, requestCode);
    }

    private void superStartActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }
}

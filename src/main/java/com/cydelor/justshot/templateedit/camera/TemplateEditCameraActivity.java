/*
 * Camera screen for template editing: it reads the template extras, shows a live preview, and
 * either captures a photo or opens the album, then hands the template data on. A captured path
 * goes back through TemplateEditResultHelper once CloudStyleHelper reports ready. If it is not
 * ready, either action sets openGalleryNext, retries the download through TemplateDownloadState
 * and shows an AlbumLoadingDialog whose onComplete picks the album or the result. The album
 * button's thumbnail is decoded on a pool thread and posted to the UI thread, and render lifecycle
 * calls are forwarded to the camera view.
 */
package com.cydelor.justshot.templateedit.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.util.ClickThrottle;
import com.cydelor.AppConfig;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.bitmap.BitmapUtil;
import com.cydelor.justshot.GalleryActivityExtension;
import com.cydelor.justshot.base.BaseActivity;
import com.cydelor.justshot.home.manager.InterstitialAdManager;
import com.cydelor.justshot.templateedit.common.TemplateEditResultHelper;
import com.cydelor.justshot.templateedit.manager.TemplateEditManager;
import com.cydelor.justshot.templateedit.view.AlbumLoadingDialog;
import com.cydelor.onevent.OneEventLogger;
import com.cydelor.thread.ThreadPool;
import com.cydelor.util.ScreenConstants;
import com.cydelor.util.ViewAnimUtils;
import com.cydelor.util.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import sweetsnap.lite.snapchat.R;

public class TemplateEditCameraActivity extends BaseActivity implements View.OnClickListener {

    private EditCameraView cameraView;
    private AlbumLoadingDialog loadingDialog;
    /**
     * Reports whether the template's cloud style is ready and supplies the init type and style
     * path passed to the next screen.
     */
    private CloudStyleHelper styleHelper;
    /**
     * Template path from the launching intent, passed unchanged to the album and to the result.
     */
    private String path;
    /**
     * Output path of the latest capture; null when the capture could not read a bitmap.
     */
    private String selectedPath;
    private String aspectRatio;
    private int templateId;
    private boolean freeTemplate;
    private boolean useSampleFace;
    private View flashView;

    /**
     * Tells the loading dialog's onComplete which action to resume: true calls openAlbum, false
     * calls returnResult; set before each download retry.
     */
    private boolean openGalleryNext;

    /**
     * These defaults hold only until readIntentExtras overwrites them; templateResName becomes
     * null when its extra is absent.
     */
    private int templateGroupId = 0;
    private String templateResName = "";
    private int templateResId = 0;

    private void initViews() {
        FrameLayout takePictureLayout = findViewById(R.id.ll_take_photo);
        ConstraintLayout.LayoutParams takePictureParams =
                (ConstraintLayout.LayoutParams) takePictureLayout.getLayoutParams();

        ImageView selfieView = findViewById(R.id.iv_face);
        ConstraintLayout.LayoutParams selfieViewParams =
                (ConstraintLayout.LayoutParams) selfieView.getLayoutParams();

        // In full-screen display the shutter moves up by the extra bottom margin and the selfie
        // icon down by the top inset; the back button gets the inset in every mode.
        if (AppConfig.getInstance().isFullScreenDisplay()) {
            takePictureParams.bottomMargin += ScreenConstants.bottomExtraMargin;
            selfieViewParams.topMargin += AppConfig.getInstance().getTopInset();
        }
        selfieView.setLayoutParams(selfieViewParams);
        takePictureLayout.setLayoutParams(takePictureParams);

        ImageView flipCameraView = findViewById(R.id.iv_flip);
        ImageView albumView = findViewById(R.id.iv_gallery);
        ImageView backView = findViewById(R.id.iv_back);
        ConstraintLayout.LayoutParams backViewParams =
                (ConstraintLayout.LayoutParams) backView.getLayoutParams();
        backViewParams.topMargin += AppConfig.getInstance().getTopInset();
        backView.setLayoutParams(backViewParams);
        flashView = findViewById(R.id.flash_view);
        flashView.setAlpha(0.5f);

        takePictureLayout.setOnClickListener(this);
        flipCameraView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        backView.setOnClickListener(this);

        ViewAnimUtils.applyTouchEffect(takePictureLayout, 0.4f, 0.85f);
        ViewAnimUtils.applyTouchEffect(flipCameraView, 0.4f, 0.85f);
        ViewAnimUtils.applyTouchEffect(albumView, 0.4f, 0.85f);
        ViewAnimUtils.applyTouchEffect(backView, 0.4f, 0.85f);


        FrameLayout previewContainer = findViewById(R.id.fl_container);
        cameraView = new EditCameraView(TemplateEditCameraActivity.this);
        cameraView.setPreviewRatio(new Point(4, 3), AppConfig.getInstance().getTopInset());
        if (cameraView.getEngine() != null) {
            cameraView.getEngine().setBackgroundColor(-1);
        }
        FrameLayout.LayoutParams cameraParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );
        previewContainer.addView(cameraView, cameraParams);

        FrameLayout flGalleryAd = findViewById(R.id.fl_1px);
        // Built from path and templateId, so readIntentExtras must run before initViews.
        styleHelper = new CloudStyleHelper(flGalleryAd, path, templateId);
        styleHelper.bind(findViewById(R.id.st_gallery_edit_container),
                this, aspectRatio);

        // Decoding starts only after the views exist, since its result is applied to iv_gallery.
        loadThumbnailAsync();

    }

    /**
     * Decodes a raw resource at one sixteenth of each side in RGB_565; for example, 1600 by 1200
     * pixels becomes 100 by 75. The stream is closed in finally, and errors from close are
     * ignored.
     */
    public static Bitmap decodeSampleBitmap(Context context, int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 16;

        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(is, null, opts);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        return bitmap;
    }

    private Bitmap loadPreviewBitmap() {
        // Sample-face templates show the bundled sample picture instead of querying the gallery.
        if (useSampleFace) {
            Bitmap bitmap = decodeSampleBitmap(this, R.drawable.sample_pic_1);
            return bitmap;
        }

        Context context = getApplicationContext();
        List<GalleryUtil.BucketInfo> buckets = GalleryUtil.getBucketList(context, null, null);
        if (CollectionUtils.isEmpty(buckets)) {
            return null;
        }

        // Takes the first photo of the first bucket; the method returns null when there are no
        // buckets or that bucket has no photos.
        GalleryUtil.BucketInfo bucket = buckets.get(0);
        List<PhotoInfo> photos = bucket.photos;
        if (CollectionUtils.isEmpty(photos)) {
            return null;
        }

        PhotoInfo photo = photos.get(0);
        Rect rect = BitmapUtil.getImageBounds(photo.path);
        // Decodes at the image's full bounds, which is why this runs on the pool thread through
        // loadThumbnailAsync.
        Bitmap bitmap = BitmapUtil.decodeScaled(photo.path, rect.width(), rect.height());
        return bitmap;
    }

    private void returnResult() {
        Intent result = new Intent();
        // Starts from every extra of the launching intent, then overwrites the keys below with
        // this screen's values.
        result.putExtras(getIntent());
        ArrayList<String> path = new ArrayList<>();
        // The single captured path is sent as a one-item list under key_element.
        path.add(selectedPath);
        result.putExtra("key_path", this.path);
        result.putExtra("key_id", templateId);
        result.putStringArrayListExtra("key_element", path);
        result.putExtra("KEY_INIT_TYPE", styleHelper.getInitType());
        result.putExtra("key_cloud_style_path", styleHelper.getCloudStylePath());
        result.putExtra("key_is_need_delete", true);
        result.putExtra("key_template_group_id", templateGroupId);
        result.putExtra("key_template_res_name", templateResName);
        result.putExtra("key_template_res_ID", templateResId);
        TemplateEditResultHelper.deliverResult(this, result);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // With no intent the screen is closed and the fields keep their defaults.
        if (intent == null) {
            finish();
            return;
        }

        this.path = intent.getStringExtra("key_path");
        this.aspectRatio = intent.getStringExtra("key_aspect_ratio");
        // -1 marks a missing template id.
        this.templateId = intent.getIntExtra("key_id", -1);
        this.freeTemplate = intent.getBooleanExtra("free_template", false);
        this.useSampleFace = intent.getBooleanExtra("key_template_sp_if_face", false);
        this.templateGroupId = intent.getIntExtra("key_template_group_id", 0);
        this.templateResName = intent.getStringExtra("key_template_res_name");
        this.templateResId = intent.getIntExtra("key_template_res_ID", 0);
        OneEventLogger.onEvent(this, "CartoonEdit_Camera_show",
                "template_id", templateResName + "_" + templateGroupId + "_" + templateResId);
    }

    private void openAlbum() {
        // When the style is not ready, the album is deferred: openGalleryNext lets the dialog's
        // onComplete call openAlbum again after the retried download.
        if (!styleHelper.isReady()) {
            TemplateDownloadState state = TemplateDownloadState.INSTANCE;
            state.setCallback(this::onGalleryLoadingDone);
            openGalleryNext = true;
            state.retryDownload();
            showLoadingDialog();

            return;
        }

        // Without a current template in TemplateEditManager the tap does nothing.
        if (TemplateEditManager.getInstance().getTemplate() == null) {
            return;
        }

        // The gallery gets the same template extras this screen received, plus the style path and
        // init type.
        Intent intent = new Intent(this, GalleryActivityExtension.class);
        intent.putExtra("key_path", path);
        intent.putExtra("key_id", templateId);
        intent.putExtra("key_aspect_ratio", aspectRatio);
        intent.putExtra("free_template", freeTemplate);
        intent.putExtra("key_cloud_style_path", styleHelper.getCloudStylePath());
        intent.putExtra("KEY_INIT_TYPE", styleHelper.getInitType());
        intent.putExtra("key_template_sp_if_face", useSampleFace);
        intent.putExtra("key_template_group_id", templateGroupId);
        intent.putExtra("key_template_res_name", templateResName);
        intent.putExtra("key_template_res_ID", templateResId);
        startActivity(intent);
        OneEventLogger.onEvent(this, "CartoonEdit_album_show",
                "template_id", templateResName + "_" + templateGroupId + "_" + templateResId);
    }

    /**
     * Only closes the dialog; the Boolean is not read, and the next step is chosen in the dialog's
     * onComplete.
     */
    private void onGalleryLoadingDone(Boolean result) {
        if (loadingDialog != null) {
            loadingDialog.completeAndDismiss();
        }
    }

    private void setGalleryThumbnail(Bitmap bitmap) {
        ImageView view = findViewById(R.id.iv_gallery);
        // Skips when the view is gone or the bitmap is missing or recycled, which covers the null
        // from loadPreviewBitmap.
        if (view == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = ScreenConstants.thumbnailSize;
        // Height copies width, so the thumbnail is square.
        layoutParams.height = layoutParams.width;
        view.setLayoutParams(layoutParams);
        int rc = ScreenConstants.thumbnailCornerRadius;
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(rc))
                .transform(new CenterCrop(), new RoundedCorners(rc));
        Glide.with(view).load(bitmap).apply(options).into(view);
    }

    private void loadThumbnail() {
        Bitmap bitmap = loadPreviewBitmap();
        // The decode runs on the pool thread; only the view update is posted to the UI thread.
        ThreadUtils.runOnUiThread(() -> setGalleryThumbnail(bitmap));
    }

    private void exitActivity() {
        finish();
    }

    private void hideFlashView() {
        flashView.setVisibility(View.GONE);
    }

    /**
     * Same as onGalleryLoadingDone, registered for the capture flow so each flow sets its own
     * callback.
     */
    private void onCaptureLoadingDone(Boolean result) {
        if (loadingDialog != null) {
            loadingDialog.completeAndDismiss();
        }
    }

    private void onPhotoTaken(String path) {
        // Stored before the readiness check, so returnResult can still send it after a deferred
        // download.
        selectedPath = path;
        if (styleHelper != null && styleHelper.isReady()) {
            returnResult();
            return;
        }

        // Not ready: waits for the download with openGalleryNext false, so completion returns the
        // result instead of opening the album.
        TemplateDownloadState state = TemplateDownloadState.INSTANCE;
        state.setCallback(this::onCaptureLoadingDone);
        openGalleryNext = false;
        state.retryDownload();
        showLoadingDialog();
    }


    private void loadThumbnailAsync() {
        ThreadPool.getInstance().execute(this::loadThumbnail);
    }

    private void showLoadingDialog() {
        // No dialog is shown once the screen is closing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        loadingDialog = new AlbumLoadingDialog();
        loadingDialog.setCallback(new AlbumLoadingDialog.Companion.LoadingCallback() {
            @Override
            public void onComplete() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // 判断是否准备完成
                if (TemplateDownloadState.INSTANCE.needsDownload()) {
                    if (openGalleryNext) {
                        openAlbum();
                    } else {
                        returnResult();
                    }
                } else {
                    // Not ready yet: resume the preview
                    cameraView.startPreview();
                }
            }

            @Override
            public void dismiss() {
                // Clearing the field makes later loading-done callbacks skip the dialog.
                loadingDialog = null;
            }
        });
        loadingDialog.show(getSupportFragmentManager());
    }

    private void takePhoto() {
        // 拍照闪屏效果
        flashView.setVisibility(View.VISIBLE);
        // The half-transparent flash overlay is hidden again after 100 ms.
        ThreadUtils.runOnUiThreadDelayed(this::hideFlashView, 100);

        // In this class the preview is restarted only by the loading dialog's onComplete.
        cameraView.stopPreview();
        // onPhotoTaken runs on the UI thread with the saved path, or with null if the capture
        // failed.
        cameraView.takePhoto(this::onPhotoTaken);
    }

    @Override
    public void onBackPressed() {
        // The back-to-home interstitial runs first; exitActivity finishes the screen as its
        // callback.
        InterstitialAdManager.getInstance()
                .showBackToHomeInterstitial(this::exitActivity, this, true);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // ClickThrottle drops taps that come too soon after the previous one, so a double tap does
        // not capture twice.
        if (!ClickThrottle.canClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_take_photo:
                takePhoto();
                break;
            case R.id.iv_flip:
                cameraView.switchCamera();
                break;
            case R.id.iv_gallery:
                openAlbum();
                break;
            // Back goes through onBackPressed so the interstitial is shown here too.
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                // do nothing
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_template_edit_camera);

        // Extras are read before initViews because CloudStyleHelper is built from path, templateId
        // and aspectRatio.
        readIntentExtras();
        initViews();
        StylesLoader.INSTANCE.loadAgeStyles(this);
        StylesLoader.INSTANCE.loadGenderStyles(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera view's rendering; onPause and onResume forward the rest of that
        // lifecycle.
        cameraView.onRenderDestroy();
        // The download's waiting step holds this screen's views; it is dropped with the screen.
        ResourceDownloader.setWaiting(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.onRenderPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.onRenderResume();
    }
}

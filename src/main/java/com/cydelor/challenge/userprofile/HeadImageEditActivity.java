/*
 * Lets the user pick or shoot a head photo and hands it to the upload screen, in one of two modes
 * fixed in initViews from UserManager.hasFirstImage(). In the flagged-photo mode the frame is 3:4,
 * an appeal button is shown and Continue stays disabled until a new picture arrives. In the
 * profile-completion mode the frame is square and the passed-in or stored photo is preloaded.
 * Tapping the image goes through checkPhotoPermission, an optional permission prompt, then the
 * gallery (request 1) or camera (request 5). onActivityResult decodes the result, saves it as a
 * JPEG into imagePath and enables Continue. Continue opens PhotoUploadActivity with request 3, and
 * its RESULT_OK closes this screen with RESULT_OK.
 */
package com.cydelor.challenge.userprofile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.profile.PhotoUploadActivity;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.FileUtils;
import com.cydelor.challenge.util.ImageFileHelper;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.challenge.util.PermissionUtils;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.common.utils.glide.GlideBitmapLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class HeadImageEditActivity extends BaseActivity {
    /**
     * Disabled whenever no usable picture is shown; enabled only after a bitmap loads or a picked
     * image is decoded.
     */
    private TextView continueButton;
    /**
     * Main preview in both modes, not only for flagged photos: it shows the placeholder, the
     * preloaded photo or the newly picked one.
     */
    private ImageView illegalImage;
    private UserBaseInfo userInfo;
    private TextView reportButton;
    /**
     * Set once in initViews and read later by onActivityResult, which swaps the empty and add
     * views only when this is false.
     */
    private boolean isIllegalPhoto;
    /**
     * Read from the "photo_index" extra, default 0, and passed to submitAppeal when the appeal is
     * confirmed.
     */
    private int photoIndex;
    /**
     * Starts as the "imagePath" extra and is replaced by the path of each newly saved JPEG;
     * onUpdateClick forwards it to the upload screen.
     */
    private String imagePath;
    /**
     * Starts as the "sticker_id" extra and is overwritten by each camera result, even one whose
     * image path then turns out empty.
     */
    private String stickerId;
    /**
     * Set only after a successful appeal; onBackPressed then returns RESULT_OK instead of a plain
     * finish.
     */
    private boolean appealed;
    private ImageView addImage;

    private Bitmap selectedBitmap;
    private ImageView emptyImage;

    /**
     * Asks the user to confirm the appeal; only the confirm button triggers the request, and
     * cancel does nothing.
     */
    private void setupWindow() {
        DialogHelper.showConfirmCallbackDialog(this, getResources().getString(R.string.illegal_pic_report_msg), null, null,
                new DialogHelper.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        // 执行申诉
                        submitAppeal(photoIndex);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    private void onUpdateClick() {
        // Re-queries the user rather than using isIllegalPhoto, so the event is sent only while
        // the current user still has a first image.
        if (UserManager.getInstance().hasFirstImage()) {
            ChallengeLauncher.trackEventName("illegal_photo_update_btn_click");
        }
        File imgFile = null;
        if (!TextUtils.isEmpty(imagePath)) {
            imgFile = new File(imagePath);
        }
        resetScreenOrientation();
        // The upload's RESULT_OK under code 3 closes this screen with RESULT_OK.
        PhotoUploadActivity.Companion.start(this, imagePath, stickerId, 3);
    }

    private void resetScreenOrientation() {
    }

    private void setTopPadding() {
    }

    /**
     * The SnapLite build goes through the camera with CAMERA permission (request 4); other builds
     * use the gallery with storage permission (request 2). When permission is missing only the
     * prompt is shown, and the picker opens later from onRequestPermissionsResult.
     */
    private void checkPhotoPermission() {
        if (!PackageInfo.isSnapLiteApp()) { //snaplite 申请照相机权限
            if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.sc_dialog_request_permission_storage), Manifest.permission.WRITE_EXTERNAL_STORAGE, 2);
                return;
            }
            openGallery();
        } else {
            if (!PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                showPermissionDialog(getString(R.string.sc_request_permission_photos), Manifest.permission.CAMERA, 4);
                return;
            }
            openCamera();
        }
    }

    private void openGallery() {
        ActivityUtils.pickImage(this, 1);
    }

    private void openCamera() {
        ChallengeLauncher.openCameraFromProfile(this, 5);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initViews() {
        if (isMarshmallowOrLater()) {
            View rootView = findViewById(R.id.ll_title_bar);
            applyStatusBarPadding(rootView);
        }
        // Side length of the photo frame: screen width minus 48dp. For example, a 1080 px screen
        // at density 3 gives 1080 - 144 = 936.
        int size = DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 48.0F);
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tvTitle = ((TextView) findViewById(R.id.tv_title_bar_center));
        tvTitle.setText(R.string.sc_text_complete_profile);
        findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);
        TextView contentTitle = ((TextView) findViewById(R.id.tv_content_title));
        View headImageContainer = findViewById(R.id.fl_head_image_container);
        illegalImage = findViewById(R.id.iv_headimage_illegal);
        View coverView = findViewById(R.id.view_head_image_cover);
        ImageView completeImage = findViewById(R.id.iv_headimage_complete);
        TextView coverContent = findViewById(R.id.tv_content_illegal);
        View addCoverView = findViewById(R.id.view_head_image_cover_add);
        addImage = findViewById(R.id.iv_headimage_add);
        emptyImage = findViewById(R.id.iv_head_image_null);
        coverView.setClickable(true);
        TextView contentDescription = findViewById(R.id.tv_content_description);
        continueButton = findViewById(R.id.tv_continue);
        reportButton = findViewById(R.id.tv_illegal_report);
        // 设置默认图片
        illegalImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sc_image_default_place_hold_432));
        isIllegalPhoto = UserManager.getInstance().hasFirstImage();
        // Flagged-photo mode: the frame becomes 3:4, so 936 wide gives 702 by 936, and the cover
        // and report views are shown instead of the add cover.
        if (isIllegalPhoto) {
            ChallengeLauncher.trackEventName("illegal_photo_update_page_show");
            ViewGroup.LayoutParams params = headImageContainer.getLayoutParams();
            params.width = (int) (size * 3.0f / 4);
            params.height = size;
            headImageContainer.setLayoutParams(params);
            contentTitle.setText(R.string.sc_text_abusive_photos_update_photos);
            contentDescription.setText(R.string.sc_text_abusive_photos_not_comply_policies);
            continueButton.setText(R.string.sc_text_abusive_photos_button_update_now);
            coverView.setVisibility(View.VISIBLE);
            addCoverView.setVisibility(View.GONE);
            reportButton.setVisibility(View.VISIBLE);
            setTopPadding();
            // Stays disabled until onActivityResult decodes a new picture, so the flagged photo
            // itself cannot be resubmitted.
            continueButton.setEnabled(false);
        } else {
            ViewGroup.LayoutParams params = headImageContainer.getLayoutParams();
            params.width = size;
            params.height = size;
            headImageContainer.setLayoutParams(params);

            if(PackageInfo.isSnapLiteApp()){
                contentTitle.setText(R.string.snap_chat_soulmate_connection_upload_photo_so_lucky);
                contentDescription.setText(R.string.snap_chat_soulmate_connection_upload_photo_upload_your_photo);
                continueButton.setText(R.string.snap_chat_soulmate_connection_upload_photo_done);
            }else {
                contentTitle.setText(R.string.sc_text_complete_profile_best_selfie_is);
                contentDescription.setText(R.string.sc_text_complete_profile_best_selfie_is_upload);
                continueButton.setText(R.string.sc_text_complete_profile_done);
            }
            coverView.setVisibility(View.GONE);
            addCoverView.setVisibility(View.VISIBLE);
            reportButton.setVisibility(View.GONE);
            String headUrl;
            // A photo passed in through the intent takes precedence over the user's stored first
            // image.
            if (!TextUtils.isEmpty(imagePath)) {
                headUrl = imagePath;
            } else {
                headUrl = userInfo.firstImage;
            }
            // With no photo at all, the empty placeholder is shown in place of the add icon and
            // Continue stays disabled.
            if (TextUtils.isEmpty(headUrl)) {
                emptyImage.setVisibility(View.VISIBLE);
                addImage.setVisibility(View.GONE);
                continueButton.setEnabled(false);
            } else {
                GlideBitmapLoader bitmapLoader = GlideBitmapLoader.create(this);
                bitmapLoader.setUrl(headUrl);
                // An effectively final copy, so the callback can compare it against the URL that
                // was actually delivered.
                String finalHeadUrl = headUrl;
                bitmapLoader.setCallback(new GlideBitmapLoader.LoadCallback() {
                    @Override
                    public void onLoadFailed() {
                        emptyImage.setVisibility(View.VISIBLE);
                        addImage.setVisibility(View.GONE);
                        continueButton.setEnabled(false);
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, String url) {
                        // 判断url是否有效
                        if (finalHeadUrl.equals(url)) {
                            // A null bitmap leaves the default placeholder in place and Continue
                            // disabled.
                            if (bitmap != null) {
                                illegalImage.setImageBitmap(bitmap);
                                selectedBitmap = bitmap;
                                continueButton.setEnabled(true);
                            }
                        }
                    }
                });
                bitmapLoader.loadScaled();
            }
        }

        // All four image areas lead to the same permission-then-picker flow.
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPhotoPermission();
            }
        });
        completeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPhotoPermission();
            }
        });

        coverContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPhotoPermission();
            }
        });
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPhotoPermission();
            }
        });
        // 举报按钮
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupWindow();
            }
        });
        // Records the click before starting the upload.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeLauncher.trackEventWithParams("profile_preview_click", "button", "done");
                onUpdateClick();
            }
        });
        // 注册事件
        ChallengeLauncher.trackEventName("profile_preview_show");
    }

    /**
     * The deny button does nothing; allow requests the permission with the given code, and the
     * grant is handled in onRequestPermissionsResult.
     */
    private void showPermissionDialog(String message, String permission, int requestCode) {
        DialogHelper.showAlertBaseDialog(this, getString(R.string.sc_dialog_request_permission_title), message
                , getString(R.string.sc_dialog_request_permission_button_deny), getString(R.string.sc_dialog_request_permission_button_allow)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.requestPermission(HeadImageEditActivity.this, permission, requestCode);
                    }
                }).setCancelable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 is the upload screen; any other result code keeps this screen open.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finishWithoutAnimation();
            }
        } else if(requestCode == 1){
            if (resultCode == RESULT_OK && data != null) {
                Uri imageUri = data.getData();
                String pathFromUri = FileUtils.getPathFromUri(HeadImageEditActivity.this, imageUri);
                if (TextUtils.isEmpty(pathFromUri)) {
                    showLongToast(R.string.sc_toast_feedback_pictures_do_not_exist);
                    return;
                }
                if(!TextUtils.isEmpty(pathFromUri)){
                    // In the flagged mode the empty and add views were never part of the layout
                    // state, so only completion mode swaps them.
                    if(!isIllegalPhoto){
                        emptyImage.setVisibility(View.GONE);
                        addImage.setVisibility(View.VISIBLE);
                    }
                    // Decoded with a requested size of 960 by 960 and saved again as a JPEG, so
                    // the upload always receives that saved copy. If decoding returns null, the
                    // earlier preview and imagePath are kept.
                    selectedBitmap = BitmapUtils.decodeSampledBitmap(pathFromUri, 960, 960);
                    if(selectedBitmap != null) {
                        imagePath = ImageFileHelper.saveJpeg(selectedBitmap);
                        illegalImage.setImageBitmap(selectedBitmap);
                        continueButton.setEnabled(true);
                    }
                }
            }
        }else if(requestCode == 5){
            if (resultCode == RESULT_OK) {
                if(data != null) {
                    Uri imagePathUri = data.getData();
                    stickerId = data.getStringExtra("sticker_id");
                    String pathFromUri = FileUtils.getPathFromUri(HeadImageEditActivity.this, imagePathUri);
                    if (TextUtils.isEmpty(pathFromUri)) {
                        showLongToast(R.string.sc_toast_feedback_pictures_do_not_exist);
                        return;
                    }
                    if(!isIllegalPhoto){
                        emptyImage.setVisibility(View.GONE);
                        addImage.setVisibility(View.VISIBLE);
                    }
                    selectedBitmap = BitmapUtils.decodeSampledBitmap(pathFromUri, 960, 960);
                    if(selectedBitmap != null) {
                        imagePath = ImageFileHelper.saveJpeg(selectedBitmap);
                        illegalImage.setImageBitmap(selectedBitmap);
                        continueButton.setEnabled(true);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        ChallengeLauncher.trackEventWithParams("profile_preview_click", "button", "back");
        // Returning RESULT_OK after an appeal lets the caller react to it; otherwise the result
        // stays at the default, RESULT_CANCELED.
        if (appealed) {
            setResult(RESULT_OK);
            finishWithoutAnimation();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras and the current user are read before super.onCreate, since initViews and
        // checkArguments depend on imagePath and userInfo.
        Intent intent = getIntent();
        photoIndex = intent.getIntExtra("photo_index", 0);
        boolean notCompleteInfo = intent.getBooleanExtra("jump_complete_info", false);
        imagePath = intent.getStringExtra("imagePath");
        stickerId = intent.getStringExtra("sticker_id");
        userInfo = UserManager.getInstance().getCurrentUser();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_headimage_edit);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean checkArguments() {
        // Without a logged-in user, initViews would fail on userInfo.firstImage.
        return userInfo != null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked because each request asks for a single
        // permission; a denial leaves the screen unchanged.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                break;
            case 4:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops early when ChatUtils.checkNetworkAndToast returns true. It then re-reads the current
     * user for a fresh uid and first image, and signs the path "/user/{uid}/appeal/headimg",
     * formatted with Locale.ENGLISH so it does not depend on device locale. It posts {"url":
     * firstImage}.
     */
    public void submitAppeal(int index) {
        if (ChatUtils.checkNetworkAndToast(this)) {
            return;
        }
        userInfo = UserManager.getInstance().getCurrentUser();
        String uid = userInfo.uid;
        String headUrl = userInfo.firstImage;
        // 加签
        String url = UserManager.signUrl(String.format(Locale.ENGLISH, "/user/%s/appeal/headimg", uid));
        HashMap<String, Object> param = new HashMap<>();
        param.put("url", headUrl);
        ApiFactory.createApiService().appealHeadImage(uid, param, uid, url)
                .enqueue(new ApiCallback<BaseResponseModel<String>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<String> baseResponseModel) {
                        // 举报成功
                        reportButton.setEnabled(false);
                        reportButton.setText(R.string.illegal_pic_report_processed);
                        // Marks the appeal done so the back key closes with RESULT_OK; failures
                        // leave the button enabled for another try.
                        appealed = true;
                        showToast(R.string.sc_toast_appeal_successfully);
                    }

                    @Override
                    protected void onFail(int code, String errMsg) {
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<String> baseResponseModel) {
                    }
                });
    }
}

/*
 * Shows one network image full screen, with tap to close and save to gallery. initViews wraps the
 * bundle's imageUrl in a one-item list for ImagePreviewAdapter, and setupWindow sets the adapter's
 * listener. Its save callback logs an event, stores the URL in pendingSaveUrl, stops if the
 * network check returns true, and then either saves at once or shows the storage permission
 * dialog. onRequestPermissionsResult finishes a granted request by saving pendingSaveUrl, so that
 * field carries the URL across the permission round trip. Opening and closing use custom dialog
 * animations.
 */
package com.cydelor.challenge.push.im.emoji;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.ImageFileHelper;
import com.cydelor.challenge.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class NetworkImagePreviewActivity extends BaseActivity<NetworkImagePreviewActivity.ActivityBundleInfo> {

    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
        public String imageUrl = "";
    }

    private ViewPager viewPager;
    private List<String> imageUrls;
    private ImagePreviewAdapter imageAdapter;
    /**
     * Set on each save click and read after a permission grant, so a later click replaces it.
     */
    private String pendingSaveUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list must exist before super.onCreate in case the base class runs initViews from
        // there.
        imageUrls = new ArrayList<>();
        super.onCreate(savedInstanceState);
        // The enter animation is paired with the exit animation set in finish.
        overridePendingTransition(R.anim.anim_dialog_enter, 0);
    }

    @Override
    protected boolean isStatusBarPaddingEnabled() {
        // The base status-bar padding is turned off, while setLayout makes the status bar
        // transparent.
        return false;
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.sc_activity_network_image_preview);
        ActivityUtils.enableStatusBarTransparent(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        imageUrls.add(activityInfo.imageUrl);

        viewPager = findViewById(R.id.vp_img_preview_container);
        viewPager.setOffscreenPageLimit(2);
        imageAdapter = new ImagePreviewAdapter(this, imageUrls, 1);

        viewPager.setAdapter(imageAdapter);

        setupWindow();
    }

    private void setupWindow() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        imageAdapter.setListener(new ImagePreviewAdapter.ImagePreviewListener() {
            @Override
            public void onClick(View view) {
                // A tap on the image closes the viewer, using the exit animation from finish.
                finish();
            }

            @Override
            public void onSaveClick(String url) {
                ChallengeLauncher.trackEventName("social_chat_photo_full_download_click");
                pendingSaveUrl = url;
                // When the check returns true the save is dropped, though pendingSaveUrl has
                // already been set.
                if (ChatUtils.checkNetworkAndToast(NetworkImagePreviewActivity.this)) {
                    return;
                }
                if (!PermissionUtils.hasPermission(NetworkImagePreviewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Without the permission, saving happens only later, from
                    // onRequestPermissionsResult.
                    resetScreenOrientation();
                } else {
                    saveImage(pendingSaveUrl);
                }
            }

            @Override
            public void onBackPressed() {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Every close path, including back and tap, goes through here, so the exit animation
        // replaces the default one.
        overridePendingTransition(0, R.anim.anim_dialog_exit);
    }

    // 显示存储权限说明对话框，确认后申请权限
    private void resetScreenOrientation() {
        // The first listener does nothing, so the image is not saved; the second requests the
        // permission with request code 1, which onRequestPermissionsResult checks.
        DialogHelper.showStoragePermissionDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionUtils.requestPermission(NetworkImagePreviewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 with a non-empty result whose first entry is granted starts the
        // save; a denial or an empty result does nothing.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveImage(pendingSaveUrl);
        }
    }

    private void saveImage(String url) {
        // The outcome is shown only as a success or failure toast.
        ImageFileHelper.downloadToGallery(this, url, new ImageFileHelper.ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, String outPath) {
                if (isSuccess) {
                    showLongToast(R.string.sc_text_chat_message_successfully_saved);
                } else {
                    showLongToast(R.string.sc_text_chat_message_save_failed);
                }
            }
        });
    }
}

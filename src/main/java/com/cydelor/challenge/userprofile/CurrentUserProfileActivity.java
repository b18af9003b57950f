/*
 * Shows the current user's own profile page. onCreate binds a clone of the manager's current user
 * to UserProfileView, then reloads the user from the server behind a loading dialog; the edit
 * entries work only after that reload succeeds. The title bar fades from transparent with light
 * icons to opaque with dark ones as the profile scrolls. Child screens for editing, head images,
 * gallery and cropping report back through onActivityResult, which rebinds the view from
 * UserManager. A cropped image goes to uploadHeadImage, which replaces the first flagged head
 * image or appends a new one.
 */
package com.cydelor.challenge.userprofile;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.selfie.route.Activity;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.manager.UserApi;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.UserInfoApi;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.userprofile.view.ProfileScrollView;
import com.cydelor.challenge.userprofile.view.UserProfileView;
import com.cydelor.challenge.util.AndroidUtils;
import com.cydelor.challenge.util.AppVariant;
import com.cydelor.challenge.util.Dialogs;
import com.cydelor.challenge.util.ShareHelper;
import com.cydelor.common.utils.ResourceUtils;
import com.cydelor.common.utils.ToastUtil;
import com.cydelor.editor.util.ImageUtil;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.login.server.UserInfoCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Activity(path = "challenge/user/profile")
public class CurrentUserProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the crop screen and the head image manager. onActivityResult also answers
     * the literal codes 1 (profile edit), 2 (login) and 103 (gallery).
     */
    private final int cropRequestCode = 0x1001;
    private final int headImageRequestCode = 0x1002;
    /**
     * Usually a clone made by bindUserInfo, but the head image paths assign the manager's own user
     * object here without cloning.
     */
    private UserBaseInfo userInfo;
    private UserProfileView profileView;
    private View titleBar;
    private ImageView leftIconView;
    private TextView centerTitleView;
    private TextView rightTitleView;
    /**
     * Set only in fetchUserInfo's onSuccess. It gates both edit entries, because the edit screen
     * is opened with need_get_server_data false and relies on the refreshed user.
     */
    private boolean profileLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.userprofile.CurrentUserProfileActivity");
        super.onCreate(savedInstanceState);
        // Binding comes before the fetch so the cached profile shows at once and onSuccess can
        // read userInfo.token. If no user exists, finish() runs and the fetch callbacks return
        // early on isFinishing.
        bindUserInfo();
        fetchUserInfo();
        showEditAnimHint();
    }

    @Override
    protected boolean isStatusBarPaddingEnabled() {
        return false;
    }

    /**
     * Reloads the user through UserApi.loginWithActivity while a loading dialog covers the screen.
     */
    private void fetchUserInfo() {
        final Dialog loadingDialog = Dialogs.createLoadingDialog(this);
        loadingDialog.show();
        UserApi.loginWithActivity(this, new UserInfoCallback() {
            @Override
            public void onSuccess(UserBaseInfo info) {
                if (isFinishing()) {
                    return;
                }
                // Carries the local token and head image map onto the fetched info before it
                // replaces the manager's user. With putAll, local entries override fetched ones
                // that share a key.
                info.token = userInfo.token;
                info.headImageMap.putAll(userInfo.headImageMap);
                UserManager.getInstance().onUserSwitched(info);
                UserManager.getInstance().refreshUserInfo();
                // Rebinds from the manager, so the view shows a fresh clone of the user just
                // switched in.
                bindUserInfo();
                ChallengeConfig.enableConfigFlag(getApplicationContext(), "user_profile_update");

                Dialogs.dismissSafely(loadingDialog);
                profileLoaded = true;
            }

            @Override
            public void onFailure(String msg, int code) {
                if (isFinishing()) {
                    return;
                }
                // Code 301 gets the invalid-token message and opens login with 2, the code whose
                // OK result in onActivityResult runs fetchUserInfo again.
                if (code == 301) {
                    ToastUtil.show(getApplicationContext(), getResources().getString(R.string.text_token_invalid));
                    ShareHelper.openLoginFromActivity(CurrentUserProfileActivity.this, 2);
                } else {
                    ToastUtil.show(getApplicationContext(), getResources().getString(R.string.toast_network_error_and_retry));
                }
                Dialogs.dismissSafely(loadingDialog);
            }
        });
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_current_user_profile);
        AndroidUtils.setTransparentStatusBar(this);
    }

    @Override
    protected void initViews() {
        titleBar = findViewById(R.id.ll_title_bar);
        // mutate() gives this view its own background state, so changing the alpha does not alter
        // other users of the same drawable. The bar starts fully transparent and
        // updateTitleBarStyle raises the alpha.
        titleBar.getBackground().mutate().setAlpha(0);
        ViewGroup.LayoutParams lp = titleBar.getLayoutParams();
        // The bar grows by the status bar height and is top-padded by it so its content sits below
        // the status bar. For example, a 24px status bar plus 50dp at 150px gives a 174px bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int padding = ResourceUtils.dpToPx(this, 16f);
            int statusBarHeight = ResourceUtils.getStatusBarHeight(this);
            lp.height = statusBarHeight + ResourceUtils.dpToPx(this, 50f);
            titleBar.setLayoutParams(lp);
            titleBar.setPadding(padding, statusBarHeight, padding, 0);
        }
        leftIconView = findViewById(R.id.iv_title_bar_left);
        leftIconView.setOnClickListener(this);
        leftIconView.setImageResource(R.drawable.sc_selector_title_bar_icon_back_light);
        centerTitleView = findViewById(R.id.tv_title_bar_center);
        centerTitleView.setText(R.string.user_profile_title);
        rightTitleView = findViewById(R.id.tv_title_bar_right);
        rightTitleView.setText(R.string.profile_edit_title);
        rightTitleView.setOnClickListener(this);
        centerTitleView.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
        rightTitleView.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));

        profileView = findViewById(R.id.upv_user_profile);
        // Tapping the empty head image slot opens the editor flagged add_first_cover with request
        // code 1, so an OK return rebinds the profile.
        profileView.defaultHeadImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profileLoaded) {
                    Intent intent = new Intent(CurrentUserProfileActivity.this, ProfileEditActivity.class);
                    intent.putExtra("add_first_cover", true);
                    intent.putExtra("need_get_server_data", false);
                    startActivityForResult(intent, 1);
                } else {
                    ToastUtil.show(getApplicationContext(), R.string.toast_network_error_and_retry);
                }
            }
        });
        // Opens the head image manager at the tapped photo index. Its OK result rebinds from the
        // manager's user without cloning.
        profileView.setOnItemClickListener(new UserProfileView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(CurrentUserProfileActivity.this, HeadImageEditActivity.class);
                intent.putExtra("photo_index", position);
                startActivityForResult(intent, headImageRequestCode);
            }
        });
        profileView.giftLottieView.setVisibility(View.GONE);
        profileView.scrollView.setOnScrollListener(new ProfileScrollView.OnScrollListener() {
            @Override
            public void onScroll(int x, int y) {
                // Scroll offset as a fraction of the bar height, capped at 1. With a 174px bar, y
                // of 87 gives 0.5, and any y of 174 or more gives 1.
                float progress = Math.min(1.0f, Math.abs(y) * 1.0f / titleBar.getHeight());
                updateTitleBarStyle(progress);
            }
        });
    }

    /**
     * Runs on every scroll event. Icons, text colours and status bar switch to the dark style only
     * at full progress, while the background alpha follows progress linearly; 0.5 gives alpha 127.
     */
    private void updateTitleBarStyle(float progress) {
        if (progress >= 1.0f) {
            leftIconView.setImageResource(R.drawable.sc_selector_title_bar_icon_back);
            centerTitleView.setTextColor(ContextCompat.getColor(this, R.color.text_color_black));
            rightTitleView.setTextColor(ContextCompat.getColor(this, R.color.text_color_black));
            AndroidUtils.setLightStatusBar(this);
        } else {
            leftIconView.setImageResource(R.drawable.sc_selector_title_bar_icon_back_light);
            centerTitleView.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
            rightTitleView.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
            AndroidUtils.setTransparentStatusBar(this);
        }
        titleBar.getBackground().mutate().setAlpha((int)(255 * progress));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.userprofile.CurrentUserProfileActivity");
        super.onResume();
        ShareHelper.trackEvent("social_personpage_pv");
    }

    /**
     * Works on a clone, so edits here do not reach the manager's user until onUserSwitched is
     * called.
     */
    private void bindUserInfo() {
        userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo != null) {
            userInfo = userInfo.clone();
            profileView.setUserInfo(userInfo);
            profileView.refresh();
        } else {
            // Without a current user there is nothing to show, so the screen closes.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only this request code is handled. A grant opens the cropper; a denial, or an empty
            // result array as on a cancelled request, does nothing.
            case 8194:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startImageCrop();
                }
                break;
        }
    }

    private void startImageCrop() {
        // Asks for a 3:4 JPEG no larger than 960 by 960. The result comes back under
        // cropRequestCode as a key to a cached image file.
        Intent intent = new Intent(this, SweetChatCropActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("aspectRatioX", 3);
        bundle.putInt("aspectRatioY", 4);
        bundle.putInt("maxWidth", 960);
        bundle.putInt("maxHeight", 960);
        bundle.putString("compressFormat", "jpg");
        intent.putExtras(bundle);
        startActivityForResult(intent, cropRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results change the page, and super runs for every result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    fetchUserInfo();
                    break;
                case cropRequestCode:
                    if (data != null) {
                        // An empty key or an unresolved file means no upload takes place.
                        String key = data.getStringExtra("crop_bitmap_key");
                        if (!TextUtils.isEmpty(key)) {
                            File file = ImageUtil.getImageFile(getApplicationContext(), key);
                            if (file != null) {
                                uploadHeadImage(file.getAbsolutePath());
                            }
                        }
                    }
                    break;
                case 1:
                    // Back from the profile editor: rebinds so the view shows a clone of the
                    // manager's updated user.
                    bindUserInfo();
                    break;
                case 103:
                    // Runs only when need_refush_data is set. The top three URLs replace the
                    // gallery on userInfo, the user is pushed into the manager, and only the
                    // gallery part of the view rebinds.
                    if (data != null && data.getBooleanExtra("need_refush_data", false)) {
                        ArrayList<String> urlList = data.getStringArrayListExtra("ps_top_three_url_list");
                        userInfo.updateGalleryList(urlList);
                        UserManager.getInstance().onUserSwitched(userInfo);
                        profileView.setUserInfo(userInfo);
                        profileView.bindGallery();
                    }
                    break;
                case headImageRequestCode:
                    // 头像管理页的返回
                    userInfo = UserManager.getInstance().getCurrentUser();
                    // userInfo now holds the manager's own user rather than a clone, so later
                    // changes through it, as in the gallery case, act on the manager's object
                    // directly.
                    profileView.setUserInfo(userInfo);
                    profileView.refresh();
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty path only shows an error toast with code 10086.
     */
    public void uploadHeadImage(String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(CurrentUserProfileActivity.this,
                    getResources().getString(R.string.toast_network_error_and_retry) + "errorCode :10086",
                    Toast.LENGTH_SHORT).show();
        } else {
            final Dialog loadingDialog = Dialogs.createLoadingDialog(this);
            loadingDialog.show();
            // Edits go to a clone, and the manager's user changes only in the callbacks through
            // onUserSwitched.
            UserBaseInfo user = UserManager.getInstance().getUserInfoCopy().clone();
            int index = 0;
            // The first index flagged illegal is the slot to replace, and slot 0 is used when none
            // is flagged. For example, flags [2, 4] with 5 images put the new path at index 2; an
            // empty list or an index past its end appends instead.
            if (user.illegalHeadImgIdx.size() != 0) {
                index = user.illegalHeadImgIdx.get(0);
            }
            List<String> headImageList = user.getHeadImageList();
            if (headImageList != null && headImageList.size() > 0 && index >= 0 && index < headImageList.size()) {
                headImageList.remove(index);
                headImageList.add(index, path);
            } else {
                user.addHeadImage(path);
            }

            UserApi.updateUserInfoWithRetry(user, new UserInfoApi.ProfileUpdateCallback() {
                @Override
                public void onSuccess(UserBaseInfo info) {
                    if (CurrentUserProfileActivity.this.isFinishing()) {
                        return;
                    }
                    // The server's copy becomes the current user and the illegal head image flag
                    // is cleared. The view then binds the manager's object itself.
                    Dialogs.dismissSafely(loadingDialog);
                    UserManager.getInstance().onUserSwitched(info);
                    UserManager.getInstance().setHeadImageIllegal(false);
                    UserManager.getInstance().refreshUserInfo();
                    userInfo = UserManager.getInstance().getCurrentUser();
                    profileView.setUserInfo(userInfo);
                    profileView.refresh();
                }

                @Override
                public void onServerError(UserBaseInfo info, BaseResponseModel<UserInfoResponse> response) { //此处是上传头像失败的处理
                    if (CurrentUserProfileActivity.this.isFinishing()) {
                        return;
                    }
                    // Any user info returned with the error is still applied before the dialog. A
                    // missing response shows error code -1.
                    if (info != null) {
                        UserManager.getInstance().onUserSwitched(info);
                    }
                    Dialogs.dismissSafely(loadingDialog);
                    int errorCode = response == null ? -1 : response.code;
                    Dialog dialog = Dialogs.createConformMsgDialog(CurrentUserProfileActivity.this,
                            getResources().getString(R.string.toast_network_error_and_retry) + "errorCode :" + errorCode,
                            null, null, null);
                    dialog.show();
                }

                @Override
                public void onFailure() {
                    // A network failure leaves the manager's user as it was and shows code 10010.
                    Dialogs.dismissSafely(loadingDialog);
                    Toast.makeText(CurrentUserProfileActivity.this,
                            getResources().getString(R.string.toast_network_error_and_retry) + "errorCode :10010",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_left) {
            finish();
        } else if (v.getId() == R.id.tv_title_bar_right) {
            // Like the empty head image slot, Edit opens the editor with request code 1 only after
            // the profile has loaded.
            if (profileLoaded) {
                ShareHelper.trackEvent("chat_home_menu_user_click", "from", "edit");
                Intent intent = new Intent(this, ProfileEditActivity.class);
                intent.putExtra("need_get_server_data", false);
                startActivityForResult(intent, 1);
            } else {
                ToastUtil.show(getApplicationContext(), R.string.toast_network_error_and_retry);
            }
        }
    }

    public void showEditAnimHint() {
        // Shows the edit hint overlay only when the flag is unset and isSelfieApp is true. The
        // flag is set at once, so later visits skip the overlay even if it was never dismissed.
        if (!ChallengeConfig.isConfigFlagEnabled(getApplicationContext(), "first_enter_profile_edit_anim") &&
                AppVariant.isSelfieApp(this)) {
            View incEditAnim = findViewById(R.id.inc_edit_anim);
            incEditAnim.setVisibility(View.VISIBLE);
            incEditAnim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                }
            });
            ChallengeConfig.enableConfigFlag(getApplicationContext(), "first_enter_profile_edit_anim");
        }
    }

    @Override
    public void onBackPressed() {
        // While the hint overlay is visible, back hides it instead of leaving the page.
        if (findViewById(R.id.inc_edit_anim).getVisibility() == View.VISIBLE) {
            findViewById(R.id.inc_edit_anim).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    public void onIntegralViewClick(View view) {
        ShareHelper.openPointPage(this);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.userprofile.CurrentUserProfileActivity");
        super.onStart();
    }
}

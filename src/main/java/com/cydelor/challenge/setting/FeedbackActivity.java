/*
 * Collects a feedback email, a problem description of up to 1000 characters and up to three picked
 * images, then sends them to the server for the current user together with device and locale
 * details. Picked image paths are kept in imagePaths, which drives both the attachment rows that
 * initData rebuilds and the upload in submitFeedback. On submit, the images are uploaded first
 * through an ImageUploader, and postFeedback runs only if every image returned a URL. Without
 * images, postFeedback is called directly. Permission and picker results come back through request
 * codes 17 and 1. Leaving with unsent input asks for confirmation first.
 */
package com.cydelor.challenge.setting;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.ResponseCallback;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.server.ChallengeServer;
import com.cydelor.challenge.server.upload.ImageUploader;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.util.AndroidUtils;
import com.cydelor.challenge.util.AppVariant;
import com.cydelor.challenge.util.ChatHelper;
import com.cydelor.challenge.util.Dialogs;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.widget.ObservableScrollView;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.AppUtils;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.ResourceUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.sweetchat.ScSettingWebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * 个人反馈
 *
 */
public class FeedbackActivity extends BaseActivity {
    private ImageView backButton;
    private ObservableScrollView scrollView;

    private EditText emailEdit;
    private EditText problemEdit;
    private TextView submitButton;
    private TextView attachFileText;
    private LinearLayout uploadFileContainer;
    private Dialog loadingDialog;

    private UserBaseInfo userInfo;

    /**
     * Local file paths of the picked images, in the order they were picked, with no duplicates.
     * The index of each row in uploadFileContainer is its position in this list.
     */
    private List<String> imagePaths;
    /**
     * Holds the URLs returned by the current upload round. It is cleared at the start of each
     * submit, so a retry does not mix in results from an earlier attempt.
     */
    private List<String> uploadedUrls;

    /**
     * Set 500 ms after one of the text fields is tapped, and cleared once the next scroll has
     * hidden the keyboard.
     */
    private boolean shouldHideKeyboard;
    /**
     * The last problem text at or under 1000 characters. The watcher restores it when an edit goes
     * over the limit.
     */
    private String lastValidText;

    /**
     * Kept as a field so that onDestroy can cancel uploads that are still running.
     */
    private ImageUploader imageUploader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.setting.FeedbackActivity");
        super.onCreate(savedInstanceState);
        // The lists are created here before any picker result or submit can reach them.
        imagePaths = new ArrayList<>();
        uploadedUrls = new ArrayList<>();
        userInfo = UserManager.getInstance().getCurrentUser();
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.sc_activity_feedback);
    }

    @Override
    protected boolean checkArguments() {
        return UserManager.getInstance().getCurrentUser() != null;
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.iv_title_bar_left);
        ((TextView) findViewById(R.id.tv_title_bar_center)).setText(getString(R.string.sc_text_personal_feedback));
        findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);

        scrollView = findViewById(R.id.sv_feedback_container);
        emailEdit = findViewById(R.id.edt_feedback_email);
        problemEdit = findViewById(R.id.edt_feedback_problem);
        attachFileText = findViewById(R.id.tv_feedback_attach_file);

        TextView attachFileTextTips = findViewById(R.id.tv_feedback_attach_file_tips);
        // The limit of 3 is the same one the attach button enforces against imagePaths.size().
        attachFileTextTips.setText(String.format(getString(R.string.sc_text_feedback_upload_up_to_images), 3));

        uploadFileContainer = findViewById(R.id.ll_feedback_upload_file);
        TextView privacyPolicyTextView = findViewById(R.id.tv_feedback_privacy_policy);
        String privacyPolicy = getString(R.string.sc_text_feedback_privacy_policy);
        String allInformationText = String.format(getString(R.string.sc_text_feedback_all_information), privacyPolicy);
        String bySubmittingText = getString(R.string.sc_text_feedback_by_submitting);
        SpannableStringBuilder builder = new SpannableStringBuilder(allInformationText);
        // The span runs from where the policy name starts to the end of the formatted text. Any
        // text after the name inside that string is clickable too.
        builder.setSpan(new PrivacyPolicySpan(), allInformationText.indexOf(privacyPolicy), allInformationText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span was set before this append, and with SPAN_EXCLUSIVE_EXCLUSIVE the appended text
        // is not clickable.
        builder.append(" \n").append(bySubmittingText);
        privacyPolicyTextView.setText(builder);
        // Without LinkMovementMethod the TextView does not send touches to the ClickableSpan. The
        // transparent highlight hides the press background.
        privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyTextView.setHighlightColor(Color.TRANSPARENT);

        submitButton = findViewById(R.id.tv_feedback_submit);

        uploadFileContainer.setOrientation(LinearLayout.VERTICAL);
        loadingDialog = Dialogs.createLoadingDialog(this);
        setListeners();
    }

    private void setListeners() {
        problemEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                problemEdit.setFocusable(true);
                problemEdit.setFocusableInTouchMode(true);
                problemEdit.requestFocus();
                // The flag is only set after the delay, so scrolls in the first 500 ms after a tap
                // do not hide the keyboard that was just requested.
                problemEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shouldHideKeyboard = true;
                    }
                }, 500);
            }
        });

        emailEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailEdit.setFocusable(true);
                emailEdit.setFocusableInTouchMode(true);
                emailEdit.requestFocus();
                emailEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shouldHideKeyboard = true;
                    }
                }, 500);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        scrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScroll(int l, int t, int oldL, int oldT) {
                // The keyboard is hidden once per tap, on the first scroll after the delay;
                // resetting the flag keeps later scrolls from calling hideKeyboard again.
                if (shouldHideKeyboard) {
                    AndroidUtils.hideKeyboard(FeedbackActivity.this, getCurrentFocus());
                    shouldHideKeyboard = false;
                }
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scrollView.performClick();
                    AndroidUtils.hideKeyboard(FeedbackActivity.this, getCurrentFocus());
                }
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // normally.
                return false;
            }
        });

        attachFileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imagePaths.size() >= 3) {
                    ToastUtils.showShortToast(FeedbackActivity.this, String.format(getString(R.string.sc_text_feedback_upload_up_to_images), 3));
                } else {
                    openImagePicker();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });

        problemEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When an edit goes past 1000 characters, the text is replaced with the last valid
                // value and the cursor moves to its end. That setText fires this watcher again
                // with the valid text, which only stores it again.
                if (s.length() > 1000) {
                    ToastUtils.showShortToast(FeedbackActivity.this, String.format(getString(R.string.sc_toast_feedback_words_at_most), 1000));
                    problemEdit.setText(lastValidText);
                    problemEdit.setSelection(lastValidText.length());
                } else {
                    lastValidText = s.toString();
                }
            }
        });
    }

    private void submitFeedback() {
        final String email = emailEdit.getText().toString().trim();
        // Order of checks: email, then description, then connectivity. Only the first failure is
        // reported, and nothing is sent.
        if (TextUtils.isEmpty(email) || !FormatUtils.isValidEmail(emailEdit.getText().toString().trim())) {
            ToastUtils.showShortToast(this, getString(R.string.sc_toast_feedback_your_email_incorrect));
            return;
        }

        String problemText = problemEdit.getText().toString().trim();
        if (TextUtils.isEmpty(problemText)) {
            ToastUtils.showShortToast(this, getString(R.string.sc_toast_feedback_please_say_something));
            return;
        }

        if (ChatHelper.showNetworkErrorIfOffline(this)) {
            return;
        }

        // The dialog stays up during the upload. onAllFinished dismisses it in the image path, and
        // the request's onAfter dismisses it in the path without images.
        loadingDialog.show();
        if (imagePaths.size() > 0) {
            uploadedUrls.clear();
            imageUploader = new ImageUploader();
            imageUploader.setCallback(new ImageUploader.UploadCallback() {
                @Override
                public void onUploadSuccess(int position, String url) {
                    Log.d("onSubmit", "onThreadSuccess: position = " + position + ",resultUrl = " + url);
                    // URLs are added in callback order and the position is not used, so their
                    // order can differ from imagePaths.
                    uploadedUrls.add(url);
                }

                @Override
                public void onAllFinished() {
                    // Upload results that arrive after the activity has started finishing are
                    // ignored.
                    if (isFinishing()) {
                        return;
                    }
                    loadingDialog.dismiss();
                    // Every image must have produced a URL. For example, if 2 of 3 uploads
                    // succeed, the sizes are 2 and 3, a failure toast is shown and nothing is
                    // posted.
                    if (uploadedUrls.size() == imagePaths.size()) {
                        postFeedback(uploadedUrls);
                    } else {
                        ToastUtils.showShortToast(FeedbackActivity.this, getString(R.string.sc_toast_feedback_upload_failed));
                    }
                }
            });
            imageUploader.upload(imagePaths);
        } else {
            // A null list leaves feedbackImage out of the request body.
            postFeedback((List) null);
        }
    }

    public void postFeedback(List<String> imageUrls) {
        // Both fields are read again here, trimmed the same way submitFeedback validated them.
        String email = emailEdit.getText().toString().trim();
        String problemText = problemEdit.getText().toString().trim();

        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", userInfo.uid);
        map.put("email", email);
        map.put("description", problemText);

        map.put("mobileBrand", Build.BRAND);
        map.put("mobileType", Build.MODEL);
        map.put("osVersion", Build.VERSION.RELEASE);
        Locale locale = getResources().getConfiguration().locale;
        map.put("currentAppVersion", AppUtils.getVersionName(this));
        map.put("country", locale.getCountry());
        map.put("lang", locale.getLanguage());
        // Seconds since the epoch taken from the network-based clock, so 1700000000123 ms becomes
        // 1700000000.
        map.put("createTime", NetworkTime.currentTimeMillis() / 1000L);

        if (!CollectionUtils.isEmpty(imageUrls)) {
            // The URLs are sent as one JSON array string, for example ["u1","u2"], and only when
            // the list is non-empty.
            map.put("feedbackImage", new JSONArray(imageUrls).toString());
        }
        // The uid is put into the path before signing, and it is also passed separately to
        // sendFeedback.
        String targetUrl = UserManager.signUrl(String.format("/user/%s/feedback", userInfo.uid));
        ChallengeServer.getApi().sendFeedback(userInfo.uid, map, userInfo.uid, targetUrl)
                .enqueue(new ResponseCallback<BaseResponseModel<Boolean>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<Boolean> response) {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtils.showShortToast(FeedbackActivity.this, getString(R.string.sc_toast_feedback_submit_succeed));
                        // RESULT_OK tells the caller the feedback was sent. Leaving through back
                        // sets result 1 instead.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<Boolean> response) {
                        if (isFinishing()) {
                            return;
                        }
                        // Codes flagged as server or parameter exceptions get no toast here. Any
                        // other unexpected code shows the generic failure toast.
                        if (!isServerException(response.code) && !isParameterException(response.code)) {
                            ToastUtils.showShortToast(FeedbackActivity.this, getString(R.string.sc_toast_feedback_submit_failed));
                        }
                    }

                    @Override
                    protected void onFail(int code, String msg) {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtils.showShortToast(FeedbackActivity.this, getString(R.string.sc_toast_feedback_submit_failed));
                    }

                    @Override
                    protected void onAfter() {
                        // Runs after every outcome, so the loading dialog closes whether the
                        // request succeeds or fails.
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Draws the privacy-policy link in pink at 12 dp with no underline, and opens the policy page
     * in ScSettingWebActivity when tapped.
     */
    class PrivacyPolicySpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#ff728e"));
            ds.setTextSize(ResourceUtils.dpToPx(getApplicationContext(), 12.0F));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Taps that come too close together are ignored, so the web page is not opened twice.
            if (!ClickUtils.isFastDoubleClick()) {
                //打开隐私政策的网页
                String url;
                if (AppVariant.isSelfieApp(FeedbackActivity.this)) {
                    url = "http://res.example/aboutus/src/policy.html";
                } else {
                    url = "http://res.example/aboutus/src/policy.chat.html";
                }
                // The title string is looked up by resource name at runtime, in this app's
                // package.
                String title = getResources().getString(getResources()
                        .getIdentifier("str_login_privacypolicy_privacypolicye",
                                "string", getPackageName()));
                Bundle bundle = new Bundle();
                bundle.putString("text", title);
                bundle.putString("http", url);
                Intent intent = new Intent(FeedbackActivity.this, ScSettingWebActivity.class);
                intent.putExtras(bundle);
                // onActivityResult only reacts to request code 1, so nothing happens when this
                // page returns with code 0.
                FeedbackActivity.this.startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    protected void initData() {
        // No paths means the attachment area is hidden. Rows are rebuilt only when the child count
        // differs from the path count.
        if (CollectionUtils.isEmpty(imagePaths)) {
            uploadFileContainer.setVisibility(View.GONE);
        } else {
            uploadFileContainer.setVisibility(View.VISIBLE);
            if (uploadFileContainer.getChildCount() != imagePaths.size()) {
                uploadFileContainer.removeAllViews();
                for (int i = 0; i < imagePaths.size(); i++) {
                    View feedbackUploadFile = LayoutInflater.from(this).inflate(R.layout.sc_item_feedback_upload_file, uploadFileContainer, false);
                    TextView fileDescription = feedbackUploadFile.findViewById(R.id.tv_file_description);
                    ImageView fileDeleteImg = feedbackUploadFile.findViewById(R.id.iv_img_delete);

                    fileDescription.setText(getFileDisplayName(imagePaths.get(i)));

                    // The row's index is stored as a tag on both the row and its delete icon.
                    // Tapping either one opens the delete dialog for that image.
                    fileDeleteImg.setTag(i);
                    feedbackUploadFile.setTag(i);

                    fileDeleteImg.setOnClickListener(new DeletePictureListener());
                    feedbackUploadFile.setOnClickListener(new DeletePictureListener());
                    uploadFileContainer.addView(feedbackUploadFile);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Result 1 is set before either exit path, so both a plain back and a confirmed leave
        // report it.
        setResult(1);
        String email = emailEdit.getText().toString().trim();
        String problemText = problemEdit.getText().toString().trim();
        // With no email, no description and no images, the activity closes without asking.
        if (email.length() <= 0 && problemText.length() <= 0 && imagePaths.size() <= 0) {
            super.onBackPressed();
            return;
        }

        Dialogs.createAlertDialog(this, null,
                getString(R.string.sc_dialog_feedback_are_you_sure_leave_without),
                getString(R.string.sc_dialog_feedback_are_you_sure_leave_without_button_no),
                getString(R.string.sc_dialog_feedback_are_you_sure_leave_without_button_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing the second button closes the page and throws away the input.
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageUploader != null) {
            imageUploader.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from openImagePicker. A cancelled pick or an intent with no data
        // changes nothing.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            if (data.getData() == null) {
                return;
            }

            Uri pickedImageUri = data.getData();

            try {
                String path = FileUtils.getPathFromUri(this, pickedImageUri);
                if (StringUtils.isEmpty(path)) {
                    ToastUtils.showShortToast(this, getString(R.string.sc_toast_feedback_pictures_do_not_exist));
                } else if (imagePaths.contains(path)) {
                    ToastUtils.showShortToast(this, getString(R.string.sc_toast_feedback_duplicate_picture));
                } else {
                    imagePaths.add(path);
                    initData();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showShortToast(this, getString(R.string.sc_toast_feedback_pictures_do_not_exist));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 17 matches the request code openImagePicker passes to checkPermission. Once access
        // is granted, the picker opens without another tap.
        if (requestCode == 17 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openImagePicker();
        }
    }

    private void openImagePicker() {
        // The storage permission is checked only on API 23 and higher. When the check fails, a
        // toast is shown and the picker does not open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AppUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 17)) {
            ToastUtils.showShortToastResource(this, R.string.toast_request_permission);
            return;
        }

        Intent pictureActionIntent = new Intent(Intent.ACTION_PICK);
        pictureActionIntent.setType("image/*");
        startActivityForResult(pictureActionIntent, 1);
    }

    private String getFileDisplayName(String imagePath) {
        // Builds a row label from the file name: the part after the last slash, split on dots.
        // Every part but the last becomes the name, and the last part is kept as the extension.
        String[] split = imagePath.split("/");
        String fullName = split[split.length - 1];
        String[] splits = fullName.split("\\.");
        String displayName = splits[0];
        for (int i = 1; i < splits.length - 1; i++) {
            displayName = String.format("%s.%s", displayName, splits[i]);
        }
        // size and any extension are always shown; only the base name is shortened to fit 22 characters
        String suffix = "(" + FormatUtils.formatFileSize(imagePath) + ")" + (splits.length > 1 ? "." + splits[splits.length - 1] : "");
        // Example: for /x/my.holiday.photo.jpg with a size shown as 1.2MB, the suffix
        // "(1.2MB).jpg" has 11 characters, so maxNameLength is 11. The name "my.holiday.photo" is
        // cut to "my.holiday." and gets "..." added. A name with no dot gets no extension.
        int maxNameLength = 22 - suffix.length();
        return (displayName.length() > maxNameLength ? displayName.substring(0, maxNameLength) + "..." : displayName) + suffix;
    }

    class DeletePictureListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            Dialogs.createAlertDialog(FeedbackActivity.this, null,
                    getString(R.string.sc_dialog_feedback_delete_picture),
                    getString(R.string.sc_dialog_feedback_delete_picture_button_cancel),
                    getString(R.string.sc_dialog_feedback_delete_picture_button_delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The tag is the row's index from the last rebuild. The bounds check
                            // turns a stale index into a no-op instead of an exception.
                            int index = (int) view.getTag();
                            if (index >= 0 && index < imagePaths.size()) {
                                imagePaths.remove(index);
                            }
                            // rebuild the list so the remaining items get their new positions as tags
                            uploadFileContainer.removeAllViews();
                            initData();
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        // The start-trace timing is recorded under this activity's class name before the base
        // class runs.
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.setting.FeedbackActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.setting.FeedbackActivity");
        super.onStart();
    }
}

/*
 * Lets the user choose a gender and a birthday while completing a profile, then submits them. Each
 * choice is written into the object UserManager returns from getUserInfoCopy, and after each
 * change initData re-reads UserManager.isProfileComplete to enable or disable the continue button.
 * Continue sends that object through UserApi.updateUserInfoWithRetry behind a loading dialog. On
 * success the page either finishes with RESULT_OK or opens HeadImageEditActivity, and a RESULT_OK
 * coming back from that screen finishes this one too. AppStartTrace timestamps are recorded in
 * onCreate, onStart and onResume.
 */
package com.cydelor.challenge.userprofile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.manager.UserApi;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.util.ChatHelper;
import com.cydelor.challenge.util.Dialogs;
import com.cydelor.challenge.util.ShareHelper;
import com.cydelor.challenge.server.UserInfoApi;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.widget.picker.builder.PickerBuilder;
import com.cydelor.challenge.widget.picker.listener.OnDayFormatListener;
import com.cydelor.challenge.widget.picker.listener.OnTimeSelectListener;
import com.cydelor.challenge.widget.picker.view.TimePickerView;
import com.cydelor.challenge.widget.wheelview.view.WheelView;
import com.cydelor.common.utils.ToastUtil;
import com.cydelor.challenge.user.UserBaseInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Gender and birthday edit page
 *
 */
public class GenderAndBirthdayEditActivity extends BaseActivity {

    private ImageView maleIcon;
    private ImageView femaleIcon;
    private TextView maleText;
    private TextView femaleText;

    private TextView continueButton;

    private FrameLayout birthdayPickerContainer;
    private TimePickerView timePicker;

    /**
     * Set from the jump_image_edit extra; when true, a successful save always continues to head
     * image editing instead of finishing this page.
     */
    private boolean jumpToImageEdit;
    /**
     * Request code used when launching head image editing; its value 1 is the one onActivityResult
     * matches.
     */
    private final int headImageRequestCode = 0x1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before any other setup, so the trace marks the very start of onCreate.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.userprofile.GenderAndBirthdayEditActivity");
        // The extra defaults to false, so when it is absent a successful save may finish this page
        // directly.
        jumpToImageEdit = getIntent().getBooleanExtra("jump_image_edit", false);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_gender_and_birthday_edit);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView txtCenter = findViewById(R.id.tv_title_bar_center);
        txtCenter.setText(R.string.sc_text_complete_profile);
        findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);

        femaleIcon = findViewById(R.id.iv_female);
        maleIcon = findViewById(R.id.iv_male);


        maleText = findViewById(R.id.tv_profile_gender_male);
        femaleText = findViewById(R.id.tv_profile_gender_female);

        continueButton = findViewById(R.id.tv_continue);

        birthdayPickerContainer = findViewById(R.id.fl_birthday_edit_picker);

        // Only the gender is restored from the current user here; the birthday default is worked
        // out from the info copy in initBirthdayPicker.
        if(UserManager.getInstance().getCurrentUser() != null) { // set selected state
            updateGenderSelection(UserManager.getInstance().getCurrentUser().gender);
        }

        initBirthdayPicker();
        timePicker.show();
    }

    /**
     * Code 1 selects male and 2 selects female; any other value, such as an unset gender, leaves
     * both unselected. Icon and label always share the same selected state.
     */
    private void updateGenderSelection(int gender) {
        boolean isMale = gender == 1;
        boolean isFemale = gender == 2;
        maleIcon.setSelected(isMale);
        maleText.setSelected(isMale);
        femaleIcon.setSelected(isFemale);
        femaleText.setSelected(isFemale);
    }

    @Override
    protected void initData() {

        // Called again after every gender or birthday change and after returning from another
        // activity, so the button follows UserManager's completeness check.
        boolean enable = UserManager.getInstance().isProfileComplete();
        continueButton.setEnabled(enable);
    }

    private void initBirthdayPicker() {
        Calendar currentCalendar = Calendar.getInstance();
        int curYear = currentCalendar.get(Calendar.YEAR);
        int curMonth = currentCalendar.get(Calendar.MONTH);
        int curDay = currentCalendar.get(Calendar.DAY_OF_MONTH);

        // min date should be 1900-1-1
        Calendar minDateCalendar = Calendar.getInstance();
        // Calendar months are zero-based, so month 0 here is January.
        minDateCalendar.set(1900, 0, 1);

        // max date should be 13 years before current date
        Calendar maxDateCalendar = Calendar.getInstance();
        // For today at month M, day D of year Y, the latest pickable birthday is month M, day D of
        // year Y-13; curMonth is already zero-based and passes through unchanged.
        maxDateCalendar.set(curYear - 13, curMonth, curDay);

        // default date
        Calendar selectedCalendar = Calendar.getInstance();
        UserBaseInfo userInfo = UserManager.getInstance().getUserInfoCopy();
        // Long.MIN_VALUE marks a birthday that was never set.
        if (userInfo != null && userInfo.birthTime != Long.MIN_VALUE) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting to yyyy-MM-dd and parsing back keeps only the calendar day in the default
            // time zone.
            String birthStr = sdf.format(userInfo.birthTime);
            try {
                // Date.getYear counts from 1900, hence the +1900, and getMonth is zero-based like
                // Calendar. Only year, month and day are set, so the time of day stays at now. If
                // parsing fails, the calendar keeps today's date.
                selectedCalendar.set(sdf.parse(birthStr).getYear() + 1900, sdf.parse(birthStr).getMonth(), sdf.parse(birthStr).getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // With no saved birthday the picker opens three years before the latest allowed date:
            // for current year Y, on today's month and day of year Y-16.
            int defaultYear = (curYear - 13) - 3;
            selectedCalendar.set(defaultYear, curMonth, curDay);
        }

        // The picker is built inside birthdayPickerContainer with only the first three of its six
        // columns turned on, no wrap-around, and scrolling limited to the min and max calendars
        // above; selectedCalendar is its starting value.
        timePicker = new PickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        if (UserManager.getInstance().getUserInfoCopy() != null) {
                            // Stores the picked date as epoch milliseconds. With no info copy
                            // nothing is stored, but the button state is still refreshed.
                            UserManager.getInstance().getUserInfoCopy().birthTime = date.getTime();
                        }

                        initData();
                    }
                })
                .setLayout(R.layout.pickerview_custom_time, new OnDayFormatListener() {
                    @Override
                    public void customLayout(View view) {

                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabels("", "", "", "", "", "")
                .setDividerType(WheelView.DividerType.NONE)
                .setItemTextSize(18)
                .setTextColorCenter(Color.parseColor("#FF333333"))
                .setCyclic(false)
                .setDate(selectedCalendar)
                .setRange(minDateCalendar, maxDateCalendar)
                .setContainer(birthdayPickerContainer)
                .build();
        // This stops the back key from closing the picker.
        timePicker.setCancelable(false);
    }

    public void onFemaleClick(View v) {
        // With no info copy to edit, the page is left through the back action instead of recording
        // a choice.
        if (UserManager.getInstance().getUserInfoCopy() == null) {
            onBackPressed();
            return;
        }
        // Gender code 2 is the value updateGenderSelection shows as female; code 1 in onMaleClick
        // is shown as male.
        UserManager.getInstance().getUserInfoCopy().gender = 2;
        updateGenderSelection(2);
        initData();
    }

    public void onMaleClick(View v) {
        if (UserManager.getInstance().getUserInfoCopy() == null) {
            onBackPressed();
            return;
        }
        UserManager.getInstance().getUserInfoCopy().gender = 1;
        updateGenderSelection(1);
        initData();
    }

    public void onContinueClick(View v) {
        // Repeats the completeness check that initData uses for the button, so nothing is sent
        // while the profile is incomplete.
        if (!UserManager.getInstance().isProfileComplete()) {
            return;
        }
        // When this offline check returns true, nothing is sent and the button stays enabled.
        if (ChatHelper.showNetworkErrorIfOffline(this)) {
            return;
        }

        // The button stays disabled while the request runs, so it cannot be submitted twice.
        // onServerError and onFailure enable it again.
        continueButton.setEnabled(false);


        // Submits the object returned by getUserInfoCopy, which the gender and birthday handlers
        // wrote into.
        final UserBaseInfo tempUserInfo = UserManager.getInstance().getUserInfoCopy();
        final Dialog dialog = Dialogs.createLoadingDialog(this);
        dialog.show();
        UserApi.updateUserInfoWithRetry(tempUserInfo, new UserInfoApi.ProfileUpdateCallback() {
            @Override
            public void onSuccess(UserBaseInfo userInfo) {
                // Each callback returns early once the activity is finishing, so no dialog or view
                // is touched after the page is going away.
                if(isFinishing()){
                    return;
                }
                Dialogs.dismissSafely(dialog);
                ToastUtil.showToast(GenderAndBirthdayEditActivity.this, getString(R.string.sc_toast_complete_profile_successfully));
                // The page finishes only when no jump to image editing was requested, a head image
                // exists and it is not flagged illegal. For example, a user with no head image is
                // sent to HeadImageEditActivity even after a successful save.
                if (!jumpToImageEdit && UserManager.getInstance().hasHeadImage() && (!UserManager.getInstance().isHeadImageIllegal())) {
                    // Both branches apply the returned user through onUserSwitched: here directly,
                    // and in the other branch inside goToHeadImageEdit before launching.
                    UserManager.getInstance().onUserSwitched(userInfo);
                    GenderAndBirthdayEditActivity.this.setResult(Activity.RESULT_OK);
                    GenderAndBirthdayEditActivity.this.finish();

                    Map<String, String> map = new HashMap<>();
                    map.put("complete_profile_type", "complete_profile_gender");
                    ShareHelper.trackEvent("event_id_complete_profile_end", map);

                } else {
                    goToHeadImageEdit(userInfo);
                }
            }

            @Override
            public void onServerError(UserBaseInfo userInfo, BaseResponseModel<UserInfoResponse> model) {
                if(isFinishing()){
                    return;
                }
                Dialogs.dismissSafely(dialog);
                ToastUtil.showToast(GenderAndBirthdayEditActivity.this, getString(R.string.sc_toast_complete_profile_fail));
                continueButton.setEnabled(true);

                // A server error may still carry a user; when it does, that user is applied, while
                // a null leaves UserManager unchanged.
                if(userInfo!=null){
                    UserManager.getInstance().onUserSwitched(userInfo);
                }
            }

            @Override
            public void onFailure() {
                if(isFinishing()){
                    return;
                }
                Dialogs.dismissSafely(dialog);
                continueButton.setEnabled(true);
                // When onFailure runs, the flow goes to head image editing with the current user.
                final UserBaseInfo tempUserInfo = UserManager.getInstance().getCurrentUser();
                goToHeadImageEdit(tempUserInfo);
            }
        });
    }

    // 完成资料
    private void goToHeadImageEdit(UserBaseInfo userInfo) {
        Intent intent = new Intent(this, HeadImageEditActivity.class);
        // The given user is applied before the next screen starts: the server's reply when called
        // from onSuccess, or the current user when called from onFailure.
        UserManager.getInstance().onUserSwitched(userInfo);
        startActivityForResult(intent, headImageRequestCode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes the continue button whatever the result. Only RESULT_OK for request 1, the
        // head image request code, finishes this page and passes RESULT_OK on to its own caller.
        initData();
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(Activity.RESULT_OK);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // timePicker stays null until initBirthdayPicker runs, hence the check before dismissing
        // it.
        if (timePicker != null) {
            timePicker.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // As in onCreate and onStart, the trace timestamp is taken before the superclass call.
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.userprofile.GenderAndBirthdayEditActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.userprofile.GenderAndBirthdayEditActivity");
        super.onStart();
    }
}

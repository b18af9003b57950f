/*
 * Shows and edits the signed-in user's profile: avatar, name, gender, birthday, about-me text,
 * work, education, interests and hobbies. initViews copies the user and profile from UserManager
 * into baseInfo and profileInfo and draws the views from them. It then asks the server for fresh
 * copies and for the hobby tags. Text watchers, pickers, dialogs and child-editor results write
 * straight into those two objects, and the update* methods redraw views from them. The save button
 * checks the input and sends both objects through UserInfoRepository.updateUserAndProfile; leaving
 * with changes first asks for confirmation.
 */
package com.cydelor.challenge.userprofile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnetor.selfie.route.Activity;
import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.api.UserInfoRepository;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.util.HoroscopeManager;
import com.cydelor.challenge.util.SensitiveWordFilter;
import com.cydelor.challenge.util.SubscriptionBanners;
import com.cydelor.challenge.profile.AvatarEditActivity;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.user.Hobbies;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.user.UserProfileInfo;
import com.cydelor.challenge.userprofile.view.HobbiesContainerLayout;
import com.cydelor.challenge.userprofile.view.InterestsLayout;
import com.cydelor.challenge.userprofile.view.ProfileScrollView;
import com.cydelor.challenge.widget.GradientColorEditText;
import com.cydelor.challenge.widget.picker.listener.OnTimeSelectListener;
import com.cydelor.challenge.widget.picker.listener.OnDayFormatListener;
import com.cydelor.challenge.widget.picker.view.TimePickerView;
import com.cydelor.challenge.widget.picker.builder.PickerBuilder;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The route annotation maps the path to this screen. The class is the click listener for the title
 * bar, gender, birthday and work rows, and the gender dialog reports the chosen value through
 * onGenderSelected.
 */
@Activity(path = "challenge/profile/edit")
public class ProfileEditActivity extends BaseActivity implements View.OnClickListener, DialogHelper.GenderSelectListener {

    private ImageView ivAvatar;
    private View nameContainer;
    private GradientColorEditText etName;
    private TextView tvNameLength;
    private TextView tvNameInvalidTips;
    private View genderContainer;
    private ImageView ivGenderArrow;
    private TextView tvGender;
    private TextView tvBirthday;
    private TextView tvHoroscope;
    private EditText etAboutMe;
    private TextView tvAboutMeLength;
    private View aboutMePromptView;
    private TextView tvAboutMePrompt;

    private EditText etEducation;
    private TextView tvEducationInvalidTips;
    private TextView tvWork;
    private InterestsLayout interestsLayout;
    private TextView tvHobbiesTip;
    private HobbiesContainerLayout hobbiesLayout;
    private TimePickerView birthdayPicker;
    /**
     * Keyed by the Calendar.MONTH value, which counts from 0, because updateBirthday looks it up
     * with cal.get(Calendar.MONTH) directly.
     */
    private SparseArray<String> monthNames = FormatUtils.getShortMonthNames();
    /**
     * The same list object is bound to hobbiesLayout, indexed by its click positions and patched
     * in place by the hobby editor's result, so these three must keep sharing one instance.
     */
    private List<Hobbies> hobbiesList = new ArrayList<>(); /*个人爱好列表*/
    /**
     * if this edit view is onFocus
     */
    private boolean isInputFocused;
    /**
     * If education input is invalid
     */
    private boolean isEducationInvalid;
    /**
     * If profile is currently saving
     */
    private boolean isSaving = false;
    /**
     * If profile name is invalid
     */
    private boolean isNameInvalid;
    /**
     * Working copy of the user's base fields; every input writes into it, and a successful
     * fetchUserInfo replaces it with the server's object.
     */
    private UserBaseInfo baseInfo;
    /**
     * Working copy of the extended profile (works, educations, likes, hobbies); saveProfile sends
     * it together with baseInfo.
     */
    private UserProfileInfo profileInfo;

    /**
     * Runs at the start of every onClick, so the three text inputs lose focus before any row or
     * title-bar action.
     */
    private void clearInputFocus() {
        etName.clearFocus();
        etAboutMe.clearFocus();
        etEducation.clearFocus();
    }

    /**
     * Requests the hobby tags for the current user, passing the user id twice along with a signed
     * path. The tip and the hobby layout are shown only on success and hidden on a failure or any
     * other response code.
     */
    private void loadHobbies() {
        String userId = UserManager.getInstance().getCurrentUser().uid;
        String signedPath = UserManager.signUrl(String.format(Locale.ENGLISH, "/user/%s/interest/tags", userId));
        ApiFactory.createApiService()
                .getHobbies(userId, userId, signedPath)
                .enqueue(new ApiCallback<BaseResponseModel<List<Hobbies>>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<List<Hobbies>> model) {
                        // The response can arrive after the screen is closing, so the callback
                        // returns early instead of touching views.
                        if (isFinishing()) {
                            return;
                        }
                        tvHobbiesTip.setVisibility(View.VISIBLE);
                        hobbiesLayout.setVisibility(View.VISIBLE);
                        // Appends to the shared list instead of replacing it, so the layout and
                        // the click handler keep seeing the same object.
                        hobbiesList.addAll(model.data);
                        hobbiesLayout.setDividerHeight(0.5f);
                        hobbiesLayout.setHideInvalidTag(false);
                        hobbiesLayout.setEditable(true);
                        hobbiesLayout.setReverse(false);
                        // The 16 dp side padding is converted to pixels for the current screen
                        // density.
                        hobbiesLayout.setLRPadding(DisplayUtils.dpToPx(ProfileEditActivity.this, 16.0f));
                        hobbiesLayout.bindHobbies(hobbiesList);
                    }

                    @Override
                    protected void onFail(int errCode, String errMsg) {
                        if (isFinishing()) {
                            return;
                        }
                        tvHobbiesTip.setVisibility(View.GONE);
                        hobbiesLayout.setVisibility(View.GONE);
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<List<Hobbies>> model) {
                        if (isFinishing()) {
                            return;
                        }
                        tvHobbiesTip.setVisibility(View.GONE);
                        hobbiesLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Relies on checkArguments having confirmed that the current user and profile are non-null.
     * All later edits go to the objects returned by clone() and copy().
     */
    private void copyUserInfo() {
        baseInfo = UserManager.getInstance().getCurrentUser().clone();
        profileInfo = UserManager.getInstance().getUserProfile().copy();
    }

    private void refreshUserInfo() {
        fetchUserInfo();
    }

    /**
     * Sends two independent requests that share one loading dialog. Each success replaces one
     * working object and calls updateViews, which redraws only the parts that are not null. Every
     * callback, success or failure, dismisses the dialog. Anything typed before a response arrives
     * is overwritten by the server's values.
     */
    private void fetchUserInfo() {
        final Dialog loadingDialog = DialogHelper.createCustomDialog(this);
        loadingDialog.show();
        String userId = UserManager.getInstance().getCurrentUser().uid;
        UserInfoRepository.fetchBaseInfo(userId, new UserInfoRepository.UserInfoCallback() {
            @Override
            public void onSuccess(UserBaseInfo userBaseInfo, UserProfileInfo info) {
                if (isFinishing()) {
                    return;
                }
                loadingDialog.dismiss();
                baseInfo = userBaseInfo;
                updateViews();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (isFinishing()) {
                    return;
                }
                loadingDialog.dismiss();
            }
        });
        UserInfoRepository.fetchProfile(userId, new UserInfoRepository.UserInfoCallback() {
            @Override
            public void onSuccess(UserBaseInfo usr, UserProfileInfo info) {
                if (isFinishing()) {
                    return;
                }
                loadingDialog.dismiss();
                profileInfo = info;
                updateViews();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (isFinishing()) {
                    return;
                }
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 返回当前性别是否为未知
     */
    private boolean isGenderUnset() {
        // Only 1 and 2 count as a set gender, matching updateGender's male and female labels; 0 or
        // any other value counts as unset.
        return !(baseInfo.gender == 1 || baseInfo.gender == 2);
    }

    private void openAvatarEditor() {
        // 4121 is the request code that onActivityResult checks to pick up the new image path.
        AvatarEditActivity.Companion.start(this, baseInfo.headImg, 4121);
    }

    /**
     * The checks run in a fixed order. First invalid name, invalid education or a missing avatar;
     * then the network; then sensitive text and the name rule again. Only after all of them pass
     * is the update sent. Every failed check returns before isSaving is set.
     */
    private void saveProfile() {
        // An empty headImg blocks saving as well; it is filled by the avatar editor's result in
        // onActivityResult.
        if (isNameInvalid || isEducationInvalid || TextUtils.isEmpty(baseInfo.headImg)) {
            showToast(R.string.snap_chat_toast_personal_center_profile_edit_error);
            return;
        }

        // When offline, a retry dialog appears. Its confirm handler does nothing, so the user
        // stays on the screen, and cancel tracks the failure event and closes without saving.
        if (!NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
            DialogHelper.showConfirmCallbackDialog(
                    this,
                    getResources().getString(R.string.toast_network_error_and_retry),
                    getResources().getString(R.string.sc_button_swipe_page_retry),
                    null,
                    new DialogHelper.ConfirmCancelListener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {
                            ChallengeLauncher.trackEventName("social_profilepage_back_with_fail");
                            finish();
                        }
                    })
                    .show();
            return;
        }

        // isSaving stops a second tap from sending another update while one is in flight. A tap
        // during that time only tracks the failure event.
        if (!isSaving) {
            // The about-me text is rejected if it contains a sensitive word or a phone number. The
            // prompt views stay visible until a later save passes this check.
            boolean hasSensitiveWord = SensitiveWordFilter.containsSensitiveWord(baseInfo.description)
                    || SensitiveWordFilter.containsPhoneNumber(baseInfo.description);
            if (hasSensitiveWord) {
                showToast(R.string.profile_photo_inappropriate_words);
                aboutMePromptView.setVisibility(View.VISIBLE);
                tvAboutMePrompt.setVisibility(View.VISIBLE);
                return;
            } else {
                aboutMePromptView.setVisibility(View.GONE);
                tvAboutMePrompt.setVisibility(View.GONE);
            }

            // Checks the name again at save time and forces the soft keyboard to stay visible so
            // the user can correct it.
            if (!DialogHelper.isValidTextWithoutSlash(baseInfo.userName)) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                showToast(R.string.dialog_edit_name_error);
                return;
            }

            // Set before the request and cleared in both callbacks. If the screen is finishing,
            // those callbacks return early and leave it set.
            isSaving = true;

            final Dialog dialog = DialogHelper.createCustomDialog(this);
            dialog.show();
            UserInfoRepository.updateUserAndProfile(baseInfo, profileInfo, new UserInfoRepository.UserInfoCallback() {
                @Override
                public void onSuccess(UserBaseInfo usr, UserProfileInfo info) {
                    if (isFinishing()) {
                        return;
                    }

                    ChallengeLauncher.trackEventName("social_profilepage_back_with_success");

                    isSaving = false;
                    DialogHelper.dismissDialog(dialog);
                    // RESULT_OK is set before finish so the screen that opened this one gets a
                    // success result.
                    setResult(RESULT_OK);
                    finish();
                    LogUtils.logVerbose("UserInfo", "RESULT_OK");
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    if (isFinishing()) {
                        return;
                    }
                    isSaving = false;
                    DialogHelper.dismissDialog(dialog);
                }
            });
        } else {
            ChallengeLauncher.trackEventName("social_profilepage_back_with_fail");
        }
    }

    /**
     * Either object may be null after a server response, so each half of the screen is redrawn
     * only when its source exists.
     */
    private void updateViews() {
        if (baseInfo != null) {
            updateBaseInfoViews();
        }
        if (profileInfo != null) {
            updateProfileViews();
        }
    }

    private void updateBaseInfoViews() {
        // Glide loads headImg into the avatar view; it can be a remote URL or a local path set
        // from the avatar editor result.
        Glide.with(this)
                .load(baseInfo.headImg)
                .into(ivAvatar);
        updateUserName();
        updateGender();
        updateBirthday();
        updateDescription();
    }

    private void updateBirthday() {
        // Long.MIN_VALUE marks a birthday that was never set. The row then shows the add-birthday
        // text and hides the horoscope.
        if (baseInfo.birthTime == Long.MIN_VALUE) {
            tvBirthday.setText(R.string.profile_edit_add_birthday);
            tvHoroscope.setVisibility(View.GONE);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(baseInfo.birthTime));
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // Example: a birthTime on 5 March 1995 gives month 2, day 5 and year 1995, so the text
            // is the month name stored under 2 followed by "05, 1995".
            tvBirthday.setText(String.format(Locale.getDefault(), "%s %02d, %d", monthNames.get(month), day, year));
            tvBirthday.setHint("");
            tvHoroscope.setVisibility(View.VISIBLE);
            // Calendar months count from 0, so 1 is added before asking for the horoscope; 5 March
            // is passed as (3, 5).
            tvHoroscope.setText(String.format("(%s)", HoroscopeManager.getInstance().getHoroscopeText(month + 1, day)));
        }
    }

    private void updateDescription() {
        // Text made only of spaces counts as empty, so the box is cleared and the full 500
        // remains.
        if (TextUtils.isEmpty(baseInfo.description) || TextUtils.isEmpty(baseInfo.description.trim())) {
            etAboutMe.setText(null);
            tvAboutMeLength.setText(String.valueOf(500));
        } else {
            etAboutMe.setText(baseInfo.description);
            // Example: a 120-character description leaves 380. The counter never goes below 0,
            // even for stored text longer than 500.
            int rest = 500 - baseInfo.description.length();
            tvAboutMeLength.setText(String.valueOf(Math.max(rest, 0)));
        }
    }

    private void updateProfileViews() {
        updateWork();
        updateEducation();
        updateInterests();
    }

    /**
     * Only the first education entry is shown; the education watcher edits that same entry.
     */
    private void updateEducation() {
        if (CollectionUtils.isEmpty(profileInfo.educations)) {
            etEducation.setText(null);
        } else {
            etEducation.setText(profileInfo.educations.get(0).school);
        }
    }

    private void updateGender() {
        if (baseInfo.gender == 1) {
            tvGender.setText(getString(R.string.sc_text_setting_gender_male));
        } else if (baseInfo.gender == 2) {
            tvGender.setText(getString(R.string.sc_text_setting_gender_female));
        } else {
            tvGender.setText(getString(R.string.profile_edit_add_gender));
        }
    }

    /**
     * With no likes, both the interests layout and its title are hidden; otherwise likes and
     * likeTagStatus are passed together.
     */
    private void updateInterests() {
        if (CollectionUtils.isEmpty(profileInfo.likes)) {
            interestsLayout.setVisibility(View.GONE);
            findViewById(R.id.tv_profile_interest_title).setVisibility(View.GONE);
        } else {
            interestsLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_profile_interest_title).setVisibility(View.VISIBLE);
            interestsLayout.setTextList(profileInfo.likes, profileInfo.likeTagStatus);
        }
    }

    /**
     * Example: the name "Alice" shows 145 of 150. The setText call below also fires the name
     * watcher, which writes the name back into baseInfo and recomputes isNameInvalid.
     */
    private void updateUserName() {
        if (TextUtils.isEmpty(baseInfo.userName)) {
            etName.setText(null);
            tvNameLength.setText(String.valueOf(150));
        } else {
            int rest = 150 - baseInfo.userName.length();
            tvNameLength.setText(String.valueOf(Math.max(rest, 0)));
            etName.setText(String.format("%s", baseInfo.userName));
            // A name that fails isValidTextWithoutSlash marks the container as selected and shows
            // the tip, the same signals the name watcher uses.
            if (DialogHelper.isValidTextWithoutSlash(baseInfo.userName)) {
                nameContainer.setSelected(false);
                tvNameInvalidTips.setVisibility(View.GONE);
            } else {
                nameContainer.setSelected(true);
                tvNameInvalidTips.setVisibility(View.VISIBLE);
            }
        }
        // The gradient style on the name field depends only on whether the current user is a VIP
        // user.
        if (UserManager.getInstance().getCurrentUser().isVipUser()) {
            etName.setUseGradient(true);
        } else {
            etName.setUseGradient(false);
        }
    }

    /**
     * Only the first work entry is shown; the job editor result replaces or removes that entry.
     */
    private void updateWork() {
        if (CollectionUtils.isEmpty(profileInfo.works)) {
            tvWork.setText(null);
        } else {
            tvWork.setText(profileInfo.works.get(0).employer);
        }
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected boolean checkArguments() {
        // Both objects must exist, because copyUserInfo and every update method read them without
        // null checks.
        return UserManager.getInstance().getCurrentUser() != null && UserManager.getInstance().getUserProfile() != null;
    }

    @Override
    protected void initViews() {
        // Must run first: the gender check and updateViews below read baseInfo and profileInfo.
        copyUserInfo();

        ImageView leftButton = findViewById(R.id.iv_title_bar_left);
        TextView titleText = findViewById(R.id.tv_title_bar_center);
        TextView rightButton = findViewById(R.id.tv_title_bar_right);
        ProfileScrollView scrollView = findViewById(R.id.sv_scroll);
        ivAvatar = findViewById(R.id.iv_user_avatar);

        nameContainer = findViewById(R.id.ll_profile_name_container);
        etName = findViewById(R.id.edt_name_input);
        tvNameLength = findViewById(R.id.tv_name_text_length);
        tvNameInvalidTips = findViewById(R.id.tv_invalid_input_tips);

        genderContainer = findViewById(R.id.rl_gender_container);
        ivGenderArrow = findViewById(R.id.iv_gender_arrow);
        tvGender = findViewById(R.id.tv_gender);
        tvBirthday = findViewById(R.id.tv_birthday);
        tvHoroscope = findViewById(R.id.tv_profile_edit_horoscope);
        // The birthday row is handled in onClick, which opens the date picker.
        findViewById(R.id.rl_profile_edit_birthday).setOnClickListener(this);

        etAboutMe = findViewById(R.id.et_about_me);
        aboutMePromptView = findViewById(R.id.view_prompt_about_me);
        tvAboutMePrompt = findViewById(R.id.tv_prompt_about_me);
        tvAboutMeLength = findViewById(R.id.tv_about_me_text_length);

        tvWork = findViewById(R.id.tv_work);
        ((View) tvWork.getParent()).setOnClickListener(this);

        /*教育与兴趣*/
        etEducation = findViewById(R.id.et_education);
        tvEducationInvalidTips = findViewById(R.id.tv_invalid_input_tips_edu);
        interestsLayout = findViewById(R.id.il_interest_layout);
        tvHobbiesTip = findViewById(R.id.tv_profile_edit_hobbies_tip);
        hobbiesLayout = findViewById(R.id.view_profile_hobbies_layout);

        leftButton.setImageResource(R.drawable.sc_selector_title_bar_icon_close);
        titleText.setText(R.string.user_profile_title);
        rightButton.setText(R.string.profile_edit_save);

        // These limits match the 150 and 500 used by the remaining-length counters, so typed text
        // cannot exceed them.
        InputFilter[] filters = {new InputFilter.LengthFilter(150)};
        etName.setFilters(filters);
        InputFilter[] filters2 = {new InputFilter.LengthFilter(500)};
        etAboutMe.setFilters(filters2);

        // Gender can be chosen only while it is unset: the row stays clickable with its arrow, and
        // once set it is disabled. This is evaluated once, from the cached copy.
        if (isGenderUnset()) {
            genderContainer.setEnabled(true);
            ivGenderArrow.setVisibility(View.VISIBLE);
            tvGender.setSelected(false);
        } else {
            tvGender.setSelected(true);
            genderContainer.setEnabled(false);
            ivGenderArrow.setVisibility(View.GONE);
        }

        // The cached data is drawn at once; the server refresh and the hobby request then update
        // the views when they answer.
        updateViews();
        refreshUserInfo();
        loadHobbies();

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAvatarEditor();
            }
        });

        // Returns false so the scroll view still scrolls. A move or lift hides the keyboard only
        // after an input has set isInputFocused.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        // The flag is cleared after hiding, so later touches do nothing until an
                        // input is tapped again.
                        if (isInputFocused) {
                            ActivityUtils.hideKeyboard(ProfileEditActivity.this, getCurrentFocus());
                            ProfileEditActivity.this.isInputFocused = false;
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        /*--------------------------昵称---------------*/
        tvNameLength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the counter runs the name field's click handler, which focuses it, and
                // then shows the keyboard for the focused view.
                etName.performClick();
                ActivityUtils.showKeyboard(ProfileEditActivity.this, getCurrentFocus());
            }
        });
        etName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is made focusable before requestFocus. isInputFocused turns true only
                // 500 ms later, so touches in that window do not hide the keyboard.
                etName.setFocusable(true);
                etName.setFocusableInTouchMode(true);
                etName.requestFocus();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProfileEditActivity.this.isInputFocused = true;
                    }
                }, 500);
            }
        });
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every change, typed or set from code, is written straight into baseInfo, so the
                // working object always matches the field.
                baseInfo.userName = etName.getText().toString();

                // An empty name gets its own tip text and does not go through isValidTextWithoutSlash.
                if (!TextUtils.isEmpty(baseInfo.userName)) {
                    isNameInvalid = !DialogHelper.isValidTextWithoutSlash(baseInfo.userName);
                    tvNameInvalidTips.setVisibility(isNameInvalid ? View.VISIBLE : View.GONE);
                    tvNameInvalidTips.setText(R.string.snap_chat_personal_center_edit_error);
                    nameContainer.setSelected(isNameInvalid);
                } else {
                    // An empty name shows a different tip text and marks the container as selected
                    // without calling the validity check.
                    tvNameInvalidTips.setVisibility(View.VISIBLE);
                    tvNameInvalidTips.setText(R.string.snap_chat_personal_center_edit_error_say_something);
                    nameContainer.setSelected(true);
                }

                // Same counter rule as updateUserName: 150 minus the length, never below 0.
                int rest = 150 - baseInfo.userName.length();
                tvNameLength.setText(String.valueOf(Math.max(rest, 0)));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For VIP users the gradient is turned off while the field is empty and back on
                // once it has text. Non-VIP users keep the setting from updateUserName.
                if (UserManager.getInstance().getCurrentUser().isVipUser()) {
                    if (TextUtils.isEmpty(etName.getText())) {
                        etName.setUseGradient(false);
                    } else {
                        etName.setUseGradient(true);
                    }
                }
            }
        });

        /*--------------------------性别---------------*/
        genderContainer.setOnClickListener(this);

        /*--------------------------自我介绍---------------*/
        etAboutMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etAboutMe.setFocusable(true);
                etAboutMe.setFocusableInTouchMode(true);
                etAboutMe.requestFocus();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProfileEditActivity.this.isInputFocused = true;
                    }
                }, 500);
            }
        });
        etAboutMe.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The description is stored on every change. The sensitive-word check runs only at
                // save time, not here.
                baseInfo.description = etAboutMe.getText().toString();
                int rest = 500 - baseInfo.description.length();
                tvAboutMeLength.setText(String.valueOf(Math.max(rest, 0)));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etEducation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etEducation.setFocusable(true);
                etEducation.setFocusableInTouchMode(true);
                etEducation.requestFocus();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProfileEditActivity.this.isInputFocused = true;
                    }
                }, 500);
            }
        });
        etEducation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Mirrors the text into the first education entry. An entry is created when the
                // list is empty or null, and entry 0 is replaced otherwise, so later entries stay
                // as they are.
                String eduInput = etEducation.getText().toString();
                boolean emptyEdu = TextUtils.isEmpty(eduInput);
                if (!emptyEdu) {
                    UserProfileInfo.Education education = new UserProfileInfo.Education();
                    education.school = eduInput;
                    if (CollectionUtils.isEmpty(profileInfo.educations)) {
                        profileInfo.educations = new ArrayList<>();
                        profileInfo.educations.add(0, education);
                    } else {
                        profileInfo.educations.set(0, education);
                    }
                    // An invalid school name shows the tip and marks the field as selected.
                    // isEducationInvalid then blocks saveProfile.
                    isEducationInvalid = !DialogHelper.isValidTextWithoutSlash(eduInput);
                    tvEducationInvalidTips.setVisibility(isEducationInvalid ? View.VISIBLE : View.GONE);
                    etEducation.setSelected(isEducationInvalid);
                } else {
                    if (!CollectionUtils.isEmpty(profileInfo.educations)) {
                        // Clearing the field removes entry 0 and resets the invalid state, so an
                        // empty education never blocks saving.
                        profileInfo.educations.remove(0);
                    }
                    isEducationInvalid = false;
                    tvEducationInvalidTips.setVisibility(View.GONE);
                    etEducation.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        /*兴趣爱好流式*/
        hobbiesLayout.setItemClickable(true);
        // Opens the hobby editor for the tapped item; its result comes back under request code 4.
        hobbiesLayout.setOnHobbyClickListener(new HobbiesContainerLayout.OnHobbyClickListener() {
            @Override
            public void onHobbyClick(View itemView, int position) {
                // The position indexes hobbiesList, the same list passed to
                // hobbiesLayout.bindHobbies.
                openHobbiesEditor(hobbiesList.get(position));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On 4121 with data, the returned imagePath becomes headImg and is shown at once. A
        // cancelled or empty result leaves the avatar unchanged.
        if (requestCode == 4121) {
            boolean isOK = resultCode == RESULT_OK && data != null;
            if (!isOK) {
                return;
            }
            String path = data.getStringExtra("imagePath");
            baseInfo.headImg = path;
            Glide.with(this)
                    .load(path)
                    .into(ivAvatar);
        } else if (requestCode == 3) {
            boolean isOK = resultCode == RESULT_OK && data != null;
            if (isOK) {
                ArrayList<String> list = data.getStringArrayListExtra("interest_list");
                profileInfo.likes = list;
                ArrayList<Integer> statusList = data.getIntegerArrayListExtra("interest_status_list");
                profileInfo.likeTagStatus = statusList;
                updateInterests();
            }
        } else if (requestCode == 4) {
            boolean isOK = resultCode == RESULT_OK && data != null;
            if (isOK) {
                // Matches the returned hobby by id and replaces it in the shared list. The layout
                // is re-bound and profileInfo.mHobbies points at that same list.
                Hobbies hobbies = (Hobbies) data.getSerializableExtra("hobbies");
                if (hobbies == null) {
                    return;
                }
                for (int i = 0; i < hobbiesList.size(); i++) {
                    if (hobbiesList.get(i).id == hobbies.id) {
                        hobbiesList.set(i, hobbies);
                        hobbiesLayout.bindHobbies(hobbiesList);
                        profileInfo.mHobbies = hobbiesList;
                    }
                }
            }
        } else if (requestCode == 5) {
            boolean isOK = resultCode == RESULT_OK && data != null;
            if (isOK) {
                // A non-empty job name replaces or creates the first work entry; an empty or null
                // result removes entry 0. updateWork then redraws the row.
                BaseTagItem jobTag = (BaseTagItem) data.getSerializableExtra("RESULT");
                if (jobTag != null && !TextUtils.isEmpty(jobTag.name)) {
                    UserProfileInfo.Work work = new UserProfileInfo.Work();
                    work.employer = jobTag.name;
                    if (CollectionUtils.isEmpty(profileInfo.works)) {
                        profileInfo.works = new ArrayList<>();
                        profileInfo.works.add(0, work);
                    } else {
                        profileInfo.works.set(0, work);
                    }
                } else {
                    if (!CollectionUtils.isEmpty(profileInfo.works)) {
                        profileInfo.works.remove(0);
                    }
                }
                updateWork();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // UserInfoRepository.hasChanges decides whether the working copies differ. If so,
        // confirming the dialog finishes without saving and cancelling stays on the screen.
        etName.clearFocus();
        if (UserInfoRepository.hasChanges(baseInfo, profileInfo)) {
            DialogHelper.showConfirmCallbackDialog(
                    this,
                    getString(R.string.dialog_quit_with_save),
                    getString(R.string.sc_dialog_feedback_are_you_sure_leave_without_button_yes),
                    getString(R.string.sc_dialog_feedback_are_you_sure_leave_without_button_no),
                    new DialogHelper.ConfirmCancelListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_profile_edit);
    }

    @Override
    public void onClick(View view) {
        clearInputFocus();
        if (view.getId() == R.id.iv_title_bar_left) {
            onBackPressed();
        } else if (view.getId() == R.id.tv_title_bar_right) {
            ActivityUtils.hideKeyboard(this, getCurrentFocus());
            saveProfile();
        } else if (view.getId() == R.id.rl_gender_container) {
            ActivityUtils.hideKeyboard(this, getCurrentFocus());
            // This activity is passed as the GenderSelectListener, so the choice comes back
            // through onGenderSelected.
            DialogHelper.showGenderEditDialog(this, this, baseInfo.gender, false).show();
        } else if (view.getId() == R.id.rl_profile_edit_birthday) {
            ActivityUtils.hideKeyboard(this, getCurrentFocus());
            // NetworkTime.getCurrentTime is passed as the picker's time argument.
            showBirthdayPicker(NetworkTime.getCurrentTime());
        } else if (view.getId() == R.id.rl_work_container) {
            ActivityUtils.hideKeyboard(this, getCurrentFocus());
            openJobEditor();
        }
    }

    @Override
    public void onGenderSelected(int gender) {
        baseInfo.gender = gender;
        updateGender();
    }

    /**
     * 生日选择器
     */
    private void showBirthdayPicker(long time) {
        // Opens on the stored birthday if one is set, otherwise on birthMonth and birthDay three
        // years before DateLimits.maxBirthYear. Dates are limited to the min and max birth dates.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = SubscriptionBanners.DateLimits.getMinBirthDate();
        Calendar endDate = SubscriptionBanners.DateLimits.getMaxBirthDate();

        if (baseInfo.birthTime != Long.MIN_VALUE) {
            selectedDate.setTime(new Date(baseInfo.birthTime));
        } else {
            selectedDate.set(SubscriptionBanners.DateLimits.maxBirthYear - 3,
                    SubscriptionBanners.DateLimits.birthMonth,
                    SubscriptionBanners.DateLimits.birthDay);
        }

        //时间选择器
        PickerBuilder pickerBuilder = new PickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The chosen date is stored as epoch millis, the derived age field is updated, and
                // the birthday row and horoscope are redrawn.
                birthdayPicker.dismiss();
                baseInfo.birthTime = date.getTime();
                baseInfo.age = ActivityUtils.daysSinceMillis(date.getTime());
                updateBirthday();
            }
        }).setLayout(R.layout.layout_profile_birthday_picker, new OnDayFormatListener() {
            @Override
            public void customLayout(View v) {
                TextView btnCancel = v.findViewById(R.id.tv_birthday_pick_cancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The custom layout's cancel button dismisses the picker without changing
                        // anything, and OK calls submit.
                        birthdayPicker.dismiss();
                    }
                });
                TextView btnSubmit = v.findViewById(R.id.tv_birthday_pick_ok);
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        birthdayPicker.submit();
                    }
                });
            }
        });

        // Only the first three of the six column flags are set, labels are blank and scrolling
        // does not wrap. setRange limits the choice to startDate through endDate.
        pickerBuilder.setType(new boolean[]{true, true, true, false, false, false})
                .setLabels("", "", "", "", "", "")
                .setBgColor(Color.WHITE)
                .setItemTextSize(18)
                .setTextColorCenter(0xFF333333)
                .setCyclic(false)
                .setDate(selectedDate)
                .setRange(startDate, endDate)
                .setCenterLabel(true)
                .setDialog(true);

        // The field is assigned before show, because the listeners above read birthdayPicker when
        // the user taps.
        birthdayPicker = pickerBuilder.build();
        birthdayPicker.setCancelable(true);
        birthdayPicker.show();
    }

    /**
     * Request code 4 is matched in onActivityResult, where the edited hobby is merged back by id.
     */
    private void openHobbiesEditor(Hobbies hobbies) {
        Intent intent = new Intent(this, HobbiesTagEditActivity.class);
        intent.putExtra("hobbies", hobbies);
        startActivityForResult(intent, 4);
    }

    /**
     * The current first employer, when present, becomes the selected tag. The options come from
     * the work_list string resource parsed as a JSON list of names, and the result returns under
     * request code 5.
     */
    public void openJobEditor() {
        JobEditorActivity.ActivityBundleInfo bundleInfo = new JobEditorActivity.ActivityBundleInfo();
        // No work list, a null first entry or an empty employer all leave selectedTag null, so no
        // option starts as selected.
        if (CollectionUtils.isEmpty(profileInfo.works) || profileInfo.works.get(0) == null || StringUtils.isEmpty(profileInfo.works.get(0).employer)) {
            bundleInfo.selectedTag = null;
        } else {
            bundleInfo.selectedTag = new BaseTagItem();
            bundleInfo.selectedTag.name = profileInfo.works.get(0).employer;
            bundleInfo.selectedTag.isSelected = true;
        }
        String workStr = DisplayUtils.getString(this, R.string.work_list);
        List<String> workList = JsonUtils.parseList(workStr, String.class);
        if (!CollectionUtils.isEmpty(workList)) {
            bundleInfo.dataList = new ArrayList<>();
            for (String jobName : workList) {
                BaseTagItem jobTag = new BaseTagItem();
                jobTag.name = jobName;
                // Each option is marked as selected when BaseTagItem.equals matches it with
                // selectedTag.
                jobTag.isSelected = jobTag.equals(bundleInfo.selectedTag);
                bundleInfo.dataList.add(jobTag);
            }
        }
        bundleInfo.tagName = DisplayUtils.getString(this, R.string.hint_add_work);
        ActivityNavigator.startActivityForResult(this, JobEditorActivity.class, bundleInfo, 5);
    }
}

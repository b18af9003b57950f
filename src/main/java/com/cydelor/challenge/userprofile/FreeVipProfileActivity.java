/*
 * Collects a work entry and interest tags from the user to claim a free VIP period, then sends
 * them to the server. loadUserInfo copies the current user and profile lists before the base
 * onCreate runs. initViews wires the views and fetches the interest-tag catalogue; a non-empty
 * result replaces hobbies and is rebound through initData. Work and hobby edits happen in
 * EditAndListSelectorActivity and HobbiesTagEditActivity, and onActivityResult merges their
 * results into works and hobbies. saveProfile sends the data, writes the lists into the cached
 * profile on success, and chooses a dialog from the returned vipStatus.
 */
package com.cydelor.challenge.userprofile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.ResponseCallback;
import com.cydelor.challenge.manager.UserApi;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.userprofile.view.HobbiesContainerLayout;
import com.cydelor.challenge.util.ChatHelper;
import com.cydelor.challenge.util.Dialogs;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.util.ShareHelper;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.ResourceUtils;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.user.UserProfileInfo;
import com.cydelor.challenge.user.Hobbies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 免费的vip完善资料
 * ClassName: FreeVipProfileActivity <br/>
 */
public class FreeVipProfileActivity extends BaseActivity {

    // views
    private ImageView backButton;
    /**
     * Enabled only while a work entry and at least one selected tag exist; initData sets this.
     */
    private TextView saveButton;

    private TextView workText;

    private HobbiesContainerLayout hobbiesLayout;

    // data
    private UserBaseInfo userInfo;
    /**
     * Only index 0 is shown, edited, removed or sent to the picker; its employer is the single
     * work value on screen.
     */
    private List<UserProfileInfo.Work> works;
    /**
     * Bound into hobbiesLayout, indexed by hobby clicks, refilled by the fetch, patched by
     * onActivityResult and stored on save. Outside loadUserInfo it is changed in place rather than
     * reassigned, so every one of these uses sees the same list.
     */
    private List<Hobbies> hobbies;

    /**
     * Request codes 0x1001 (4097) for the work picker and 0x1002 (4098) for the hobby editor, told
     * apart in onActivityResult.
     */
    private final int workRequestCode = 0x1001;
    private final int hobbyRequestCode = workRequestCode + 1;

    /* Analytics event parameters */
    private HashMap<String, String> eventParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.userprofile.FreeVipProfileActivity");
        // Runs before super.onCreate so works, hobbies and userInfo exist when the base class
        // starts. With no current user it calls finish() and userInfo stays null.
        loadUserInfo();
        super.onCreate(savedInstanceState);
    }

    /**
     * Gets current user's information
     */
    private void loadUserInfo() {
        works = new ArrayList<>();
        hobbies = new ArrayList<>();
        UserBaseInfo user = UserManager.getInstance().getCurrentUser();
        UserProfileInfo profile = UserManager.getInstance().getUserProfile();
        if (null != user) {
            // Copies the profile's lists into fresh lists, so adding or removing entries here does
            // not change the profile's own lists.
            if (profile != null && !CollectionUtils.isEmpty(profile.works)) {
                works.addAll(profile.works);
            }
            if (profile != null && !CollectionUtils.isEmpty(profile.mHobbies)) {
                hobbies.addAll(profile.mHobbies);
            }

            // Work on a copy of the user information
            userInfo = user.clone();
        } else {
            finish();
        }
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.sc_activity_complete_vip_profile);
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.iv_title_bar_left);
        backButton.setImageResource(R.drawable.sc_selector_title_bar_icon_close);

        final TextView titleText = findViewById(R.id.tv_title_bar_center);
        saveButton = findViewById(R.id.tv_title_bar_right);
        workText = findViewById(R.id.tv_work);
        hobbiesLayout = findViewById(R.id.view_profile_hobbies_layout);

        titleText.setText(R.string.birthday_edit_title);
        saveButton.setText(R.string.profile_edit_save);
        hobbiesLayout.setDividerHeight(0.5F);
        hobbiesLayout.setHideInvalidTag(false);
        hobbiesLayout.setEditable(true);
        hobbiesLayout.setReverse(false);
        hobbiesLayout.setItemClickable(true);

        bindClickListeners();

        // When the fetch returns a non-empty catalogue, that catalogue replaces the profile's
        // hobbies as the data shown and later saved.
        refreshHobbies();
    }

    @Override
    protected void initData() {
        // Called again after every data change (fetch, editor results) and redraws both sections
        // from the fields.
        boolean hasWork;

        // Bind work
        if (!CollectionUtils.isEmpty(works)) {
            workText.setText(works.get(0).employer);
            hasWork = true;
        } else {
            workText.setText(null);
            hasWork = false;
        }

        // Binds hobbies
        boolean hasHobbies = false;
        if (hobbies != null) {
            final List<Hobbies> items = hobbies;
            hobbiesLayout.bindHobbies(items);
            // Counts only hobbies with a selected tag. Example: an employer is set but no tag is
            // ticked, so filterTags returns an empty list and save stays disabled.
            hasHobbies = !filterTags(items).isEmpty();
        }
        saveButton.setEnabled(hasWork && hasHobbies);
    }

    private void bindClickListeners() {
        // 关闭
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 保存
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        // work
        workText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWorkEditor();
            }
        });

        // hobby点击
        hobbiesLayout.setOnHobbyClickListener(new HobbiesContainerLayout.OnHobbyClickListener() {
            // pos indexes the same list passed to bindHobbies.
            @Override
            public void onHobbyClick(View view, int pos) {
                // pos indexes the same list passed to bindHobbies.
                openHobbyEditor(hobbies.get(pos));
            }
        });
    }

    private void refreshHobbies() {
        fetchHobbies();
    }

    /**
     * Gets interest tags.
     */
    private void fetchHobbies() {
        // With userInfo null (no current user), nothing is fetched and no loading dialog appears.
        if (userInfo != null) {
            final Dialog dialog = Dialogs.createLoadingDialog(this);
            dialog.show();
            UserApi.fetchInterestTags(userInfo.uid, userInfo.token, new UserApi.HobbiesCallback() {
                @Override
                public void onHobbiesLoaded(List<Hobbies> v) {
                    // The isFinishing guard keeps a closing screen from touching its dialog or
                    // views. A null or empty response leaves hobbies and the views as they were.
                    if (!isFinishing()) {
                        Dialogs.dismissSafely(dialog);
                        if (!CollectionUtils.isEmpty(v)) {
                            hobbies.clear();
                            hobbies.addAll(v);
                            initData();
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (!isFinishing()) {
                        Dialogs.dismissSafely(dialog);
                    }
                }
            });
        }
    }

    /**
     * Saves edited user profile
     */
    private void saveProfile() {
        // When the helper returns true, nothing is sent and no loading dialog is shown.
        if (ChatHelper.showNetworkErrorIfOffline(getApplicationContext())) {
            return;
        }
        // The payload holds the whole works list, only the selected tags of each hobby (through
        // filterTags), and the freeVip flag.
        HashMap<String, Object> info = new HashMap<>();
        info.put("work", works);
        info.put("categoryTags", filterTags(hobbies));
        info.put("freeVip", true);

        final Dialog dialog = Dialogs.createLoadingDialog(this);
        dialog.show();

        // The signed path uses the same uid that is passed to updateUser.
        String sign = UserManager.signUrlV1(String.format("/user/%s", userInfo.uid));
        ApiFactory.createApiService().updateUser(userInfo.uid, info, userInfo.uid, sign)
                .enqueue(new ResponseCallback<BaseResponseModel<UserInfoResponse>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<UserInfoResponse> model) {
                        if (!isFinishing()) {
                            Dialogs.dismissSafely(dialog);
                            // update local userInfo
                            UserProfileInfo profile = UserManager.getInstance().getUserProfile();
                            if (profile != null) {
                                profile.works = works;
                                profile.mHobbies = hobbies;
                                UserManager.getInstance().saveProfile(profile);
                            }
                            // persistUserInfo runs in all three callbacks while the screen is not
                            // finishing, so userInfo reaches UserManager whichever way the request
                            // ends.
                            persistUserInfo();
                            // Statuses 1 and 2 show a dialog with the remaining time only when
                            // vipEffectiveTime is positive. Status 3 always shows the
                            // congratulations dialog, and 4 shows an alert; each of these dialogs
                            // closes the screen. Any other status, or 1 or 2 with zero time,
                            // leaves the screen open.
                            if (model.data.vipStatus == 1) {
                                if (model.data.vipEffectiveTime > 0) { //有效时长大于0s
                                    // The value is cast to int before formatSecondsAsHours formats
                                    // it into the message.
                                    String timeStr = FormatUtils.formatSecondsAsHours((int) model.data.vipEffectiveTime);
                                    String message = String.format(getString(R.string.sc_dialog_subscription_activity_vip_will_take_effective), timeStr);
                                    // Both the button and any dismissal of the dialog finish the
                                    // activity.
                                    Dialogs.createFreeVipDialog(FreeVipProfileActivity.this,
                                            getString(R.string.sc_dialog_subscription_activity_congratulations),
                                            message, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            }, new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    finish();
                                                }
                                            });
                                }
                            } else if (model.data.vipStatus == 2) {
                                if (model.data.vipEffectiveTime > 0) { //有效时长大于0s
                                    String timeStr = FormatUtils.formatSecondsAsHours((int) model.data.vipEffectiveTime);
                                    String message = String.format(getString(R.string.sc_dialog_subscription_activity_youve_gotten), timeStr);
                                    Dialogs.createFreeVipDialog(FreeVipProfileActivity.this,
                                            getString(R.string.sc_dialog_subscription_activity_youve_gotten_countdown),
                                            message, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            }, new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    finish();
                                                }
                                            });
                                }
                            } else if (model.data.vipStatus == 3) {
                                Dialogs.createFreeVipDialog(FreeVipProfileActivity.this,
                                        getString(R.string.sc_dialog_subscription_activity_congratulations),
                                        getString(R.string.sc_text_game_subscription_activity_complete_profile_free_vip),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        }, new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                finish();
                                            }
                                        });
                            } else if (model.data.vipStatus == 4) {
                                Dialogs.createAlertDialog(FreeVipProfileActivity.this, null,
                                        getString(R.string.sc_dialog_subscription_activity_you_can_only_get),
                                        null,
                                        getString(R.string.sc_dialog_subscription_activity_you_can_only_get_button_got_it),
                                        null, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        });
                            }
                            // Tracks the event for every successful response, including statuses
                            // that show no dialog.
                            eventParams.clear();
                            eventParams.put("type", "on_saved");
                            eventParams.put("vip_status", String.valueOf(model.data.vipStatus));
                            ShareHelper.trackEvent("event_id_complete_profile_for_vip", eventParams);
                        }
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<UserInfoResponse> model) {
                        if (!isFinishing()) {
                            Dialogs.dismissSafely(dialog);
                            persistUserInfo();
                        }
                    }

                    @Override
                    protected void onFail(int errCode, String errMsg) {
                        if (!isFinishing()) {
                            Dialogs.dismissSafely(dialog);
                            persistUserInfo();
                        }
                    }
                });
    }

    /**
     * Stores the edited user information
     */
    private void persistUserInfo() {
        // Hands the copy made in loadUserInfo to UserManager; nothing in this screen changes that
        // copy first.
        UserManager.getInstance().onUserSwitched(userInfo);
    }

    /**
     * Keeps only the selected tags of each hobby
     */
    private List<Hobbies> filterTags(List<Hobbies> hobbies) {
        // Returns clones of the hobbies that keep only tags with selected set, and drops hobbies
        // with none selected. A null or empty input yields an empty list. The input list keeps its
        // own tag lists, since only the clones get new ones. Example: [A{x selected, y}, B{z}]
        // becomes [A'{x}].
        List<Hobbies> validLabels = new ArrayList<>();
        if (!CollectionUtils.isEmpty(hobbies)) {
            for (Hobbies label : hobbies) {
                List<Hobbies.Tags> validTags = new ArrayList<>();
                for (Hobbies.Tags item : label.mTagsList) {
                    if (item.selected) {
                        validTags.add(item);
                    }
                }
                if (validTags.size() > 0) {
                    Hobbies newLabel = label.clone();
                    newLabel.mTagsList = validTags;
                    validLabels.add(newLabel);
                }
            }
        }
        return validLabels;
    }

    public void openWorkEditor() {
        EditAndListSelectorActivity.ActivityBundleInfo bundle = new EditAndListSelectorActivity.ActivityBundleInfo();
        // A missing, null or blank first employer means the picker opens with nothing chosen.
        if (CollectionUtils.isEmpty(works) || works.get(0) == null
                || StringUtils.isEmpty(works.get(0).employer)) {
            bundle.selectedTag = null;
        } else {
            bundle.selectedTag = new BaseTagItem();
            bundle.selectedTag.name = works.get(0).employer;
            bundle.selectedTag.isSelected = true;

        }
        // The choices come from a JSON array stored in a string resource. If it parses to nothing,
        // dataList keeps its default empty list.
        List<String> workList = JsonUtils.parseList(ResourceUtils.getString(this, R.string.work_list), String.class);
        if (!CollectionUtils.isEmpty(workList)) {
            bundle.dataList = new ArrayList<>();
            for (String work : workList) {
                BaseTagItem tagItem = new BaseTagItem();
                tagItem.name = work;
                // Each row is flagged when it equals the current employer. The picker later flags
                // its rows against selectedTag again.
                tagItem.isSelected = tagItem.equals(bundle.selectedTag);
                bundle.dataList.add(tagItem);
            }
        }

        bundle.tagName = ResourceUtils.getString(this, R.string.hint_add_work);
        // The result returns to onActivityResult under workRequestCode.
        ActivityNavigator.navigate(this, EditAndListSelectorActivity.class, bundle, workRequestCode);
    }

    /**
     * Handle hobby item click event
     */
    private void openHobbyEditor(Hobbies hobbies) {
        Intent intent = new Intent(this, HobbiesTagEditActivity.class);
        // The whole hobby is passed, and the editor's result is read back under the same "hobbies"
        // key.
        intent.putExtra("hobbies", hobbies);
        startActivityForResult(intent, hobbyRequestCode);
    }

    @Override
    public void onBackPressed() {
        // Back always asks first. Leave tracks the event, stores userInfo and finishes without
        // sending works or hobbies; Cancel only closes the dialog.
        Dialogs.createAlertDialog(FreeVipProfileActivity.this, null,
                getString(R.string.sc_dialog_subscription_activity_leave_without),
                getString(R.string.sc_dialog_subscription_activity_button_leave),
                getString(R.string.sc_dialog_subscription_activity_button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareHelper.trackEvent("event_id_complete_profile_for_vip", "type", "on_back");
                        persistUserInfo();
                        dialog.dismiss();
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == hobbyRequestCode) {
            // hobby
            if (resultCode == RESULT_OK && data != null) {
                Hobbies hobby = (Hobbies) data.getSerializableExtra("hobbies");
                if (hobby != null) {
                    // Replaces every entry whose id matches the returned hobby. An id not in the
                    // list changes nothing, though the views are still rebound.
                    for (int i = 0; i < hobbies.size(); i++) {
                        Hobbies lb = hobbies.get(i);
                        if (lb.id == hobby.id) {
                            hobbies.set(i, hobby);
                        }
                    }
                }
                initData();
            }
        } else if (requestCode == workRequestCode) {
            //work
            if (resultCode == RESULT_OK && data != null) {
                BaseTagItem tag = (BaseTagItem) data.getSerializableExtra("RESULT");
                // A non-empty name overwrites the first employer, or inserts a new first Work when
                // the list is empty. A null or empty result removes the first work, which is how
                // the picker's cleared field arrives.
                if (tag != null && !TextUtils.isEmpty(tag.name)) {
                    if (!CollectionUtils.isEmpty(works)) {
                        works.get(0).employer = tag.name;
                    } else {
                        UserProfileInfo.Work work = new UserProfileInfo.Work();
                        work.employer = tag.name;
                        works.add(0, work);
                    }
                } else {
                    if (!CollectionUtils.isEmpty(works)) {
                        works.remove(0);
                    }
                }
                initData();
            }
        }
    }

    @Override
    protected void onResume() {
        // Records resume timing for Firebase Performance app-start tracing under this class name.
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.userprofile.FreeVipProfileActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.userprofile.FreeVipProfileActivity");
        super.onStart();
    }
}

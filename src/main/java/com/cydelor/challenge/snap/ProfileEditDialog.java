/*
 * Hosts a pager of profile setup steps that cannot be swiped: a name and picture page and a gender
 * and age page. Each page is added only when the current user still lacks that data and the intent
 * allows it. isWindowTranslucent, called from setLayout, decides the page list from the intent
 * extras and the user record. initViews then binds that list to the pager and wires each
 * fragment's completion callbacks. Finishing the last needed step ends the activity with
 * RESULT_OK, and the camera opened from the first page returns its result through onActivityResult
 * to that fragment.
 */
package com.cydelor.challenge.snap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnetor.selfie.route.Activity;
import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseFragment;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.dnatesting.GenderAgeFragment;
import com.cydelor.challenge.dnatesting.SelfieNameFragment;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.widget.ScrollableViewPager;

import java.util.ArrayList;
import java.util.List;

@Activity(path = "snap/profile/edit")
public class ProfileEditDialog extends BaseActivity {
    /**
     * Set once the VIP leave confirmation has been shown, so a later back press leaves without
     * asking again.
     */
    private boolean exitDialogShown;
    /**
     * Pages shown by the pager, filled by isWindowTranslucent; the list can end up with zero, one
     * or both fragments.
     */
    private List<BaseFragment> pages = new ArrayList<>();
    private SelfieNameFragment firstFragment;
    private GenderAgeFragment secondFragment;
    private boolean forVip;
    private boolean skipHeadImage;
    private View titleBar;
    private ImageView leftButton;
    private ScrollableViewPager viewPager;

    /**
     * Ends the flow with RESULT_OK; called when the final step is done.
     */
    private void setupWindow() {
        setResult(RESULT_OK);
        finish();
    }

    private void resetScreenOrientation() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Completing the gender and age page always ends the flow, since it is the last page
        // whenever it is present.
        secondFragment.setSnapListener(new StepDoneCallback() {
            @Override
            public void onDone() {
                setupWindow();
            }
        });
        firstFragment.setShareListener(new StepDoneCallback() {
            @Override
            public void onDone() {
                // With a single page, the name page is the only step, so the flow ends; otherwise
                // the pager moves to the gender and age page at index 1.
                if (viewPager.getAdapter().getCount() == 1) {
                    setupWindow();
                } else {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        // The camera result comes back to onActivityResult under request code 0x1003 and is handed
        // to this fragment.
        firstFragment.setSnapListener(new Listener() {
            @Override
            public void onDone() {
                openImagePicker();
            }
        });
    }

    private void isWindowTranslucent() {
        String imagePath = getIntent().getStringExtra("imagePath");
        String stickerId = getIntent().getStringExtra("sticker_id");
        forVip = getIntent().getBooleanExtra("for_vip", false);
        skipHeadImage = getIntent().getBooleanExtra("skip_head_image", false);
        UserBaseInfo currentUserBaseInfo = UserManager.getInstance().getCurrentUser();
        // Both fragments are always created, even when they are not paged, because applyTopMargin
        // and the listeners in resetScreenOrientation use both of them.
        firstFragment = SelfieNameFragment.Companion.create(0);
        secondFragment = GenderAgeFragment.Companion.newInstance(0);
        firstFragment.setVip(forVip);
        secondFragment.setVip(forVip);
        // With skip_head_image set, the picture and sticker extras are ignored and the name page
        // is left out.
        if (!skipHeadImage) {
            if (!TextUtils.isEmpty(imagePath)) {
                firstFragment.setImagePath(imagePath);
            }

            if (!TextUtils.isEmpty(stickerId)) {
                firstFragment.setStickerId(stickerId);
            }
            // The name page is added only while the user's profile is empty.
            if (UserManager.isProfileEmpty(currentUserBaseInfo)) {
                pages.add(firstFragment);
            }
        }
        if (UserManager.isGenderOrAgeMissing(UserManager.getInstance().getCurrentUser())) {
            pages.add(secondFragment);
        }
    }

    private void openImagePicker() {
        ChallengeLauncher.openCameraFromProfile(this, 0x1003);
    }

    /**
     * Pushes the title bar down by topOffset and passes the same offset to both fragments so their
     * content lines up below it.
     */
    private void applyTopMargin(int topOffset) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
        layoutParams.topMargin = topOffset;
        titleBar.setLayoutParams(layoutParams);
        firstFragment.setTitleOffset(topOffset);
        secondFragment.setTitleOffset(topOffset);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void initViews() {
        titleBar = findViewById(R.id.layout_title_bar);
        leftButton = findViewById(R.id.iv_title_bar_left);
        viewPager = findViewById(R.id.vp_profile_edit);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setImageResource(R.drawable.sc_selector_title_bar_icon_back_white);
        // Swiping is disabled; pages change only through the step callbacks and the back handling.
        viewPager.setScrollEnable(false);
        // pages must already be filled here, which setLayout does through isWindowTranslucent.
        viewPager.setAdapter(new CaseFragmentPagerAdapter(getSupportFragmentManager(), pages));
        // The status bar height is the first offset; onCutoutResult may replace it with the cutout
        // height.
        int topMargin = ActivityUtils.getStatusBarHeight((Context) this);
        applyTopMargin(topMargin);
        resetScreenOrientation();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used in openImagePicker.
        if (requestCode == 0x1003) {
            firstFragment.onStickerPicked(resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        int currentItem = viewPager.getCurrentItem();
        // Guards against an empty page list, where getCurrentItem can still return 0.
        if (currentItem >= 0 && currentItem < pages.size()) {
            // While the current page reports isPreloadEnabled, the back press is swallowed
            // entirely.
            if (pages.get(currentItem).isPreloadEnabled()) {
                return;
            }
            if (currentItem > 0) {
                viewPager.setCurrentItem(currentItem - 1);
                return;
            }
        }

        // In the VIP flow, the first back press on the first page shows a confirmation instead of
        // leaving. The first listener finishes the activity and the second does nothing.
        if (forVip && !exitDialogShown) {
            exitDialogShown = true;
            DialogHelper.showTipsDialogOption(this,
                    getString(R.string.snap_chat_discover_free_vip_are_you_sure_give_up), "",
                    getString(R.string.snap_chat_discover_free_vip_are_you_sure_give_up_give_up),
                    getString(R.string.snap_chat_discover_free_vip_are_you_sure_give_up_get_vip),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, null, false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dropping the saved support fragment state stops the FragmentManager from restoring old
        // fragment instances, so the freshly created fragments in pages are the ones shown.
        if (savedInstanceState != null) {
            String key = "android:support:fragments";
            savedInstanceState.remove(key);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.sc_layout_profile_edit_dialog);
        isWindowTranslucent();
    }

    @Override
    public void onCutoutResult(boolean result, Rect cutoutRectTop, Rect virtualKeyboardRect) {
        super.onCutoutResult(result, cutoutRectTop, virtualKeyboardRect);
        // Without a cutout rectangle, the status bar offset set in initViews stays.
        if (cutoutRectTop != null) {
            applyTopMargin(cutoutRectTop.height());
        }
    }

}

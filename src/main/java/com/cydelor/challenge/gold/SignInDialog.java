/*
 * An activity styled as a dialog that shows a seven-day sign-in streak with each day's coin
 * reward. A SignInModel arrives in the intent under "data", with an optional int under "from", and
 * setLayout reads both. onResume does all the tracking and drawing, so it repeats each time the
 * activity resumes. A new sign-in plays the reward animation and refreshes the coins, the buttons
 * depend on whether this is the first sign-in, and the day cells are colored from model.count.
 * Every button closes the dialog, and finish swaps in an exit animation.
 */
package com.cydelor.challenge.gold;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.GoldManager;
import com.cydelor.common.network.AppContextHolder;

public class SignInDialog extends BaseActivity {

    private ViewGroup[] dayViews;
    private TextView moreCoinsButton;
    private TextView laterButton;
    private TextView okButton;

    private TextView signInDaysText;
    private SignInModel model;
    /**
     * Stays -1 when the "from" extra is absent, as it is with start; only a value of 1 suppresses
     * the first-sign-in buttons.
     */
    private int from = -1;

    public static void start(Activity activity, SignInModel model) {
        Intent intent = new Intent(activity, SignInDialog.class);
        intent.putExtra("data", model);
        activity.startActivity(intent);
    }

    @Override
    protected boolean isStatusBarPaddingEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        // Seven cells in day order; onResume indexes them by position in model.config, so config
        // must have at most seven entries.
        dayViews = new ViewGroup[7];
        dayViews[0] = findViewById(R.id.rl_sign_1_day);
        dayViews[1] = findViewById(R.id.rl_sign_2_day);
        dayViews[2] = findViewById(R.id.rl_sign_3_day);
        dayViews[3] = findViewById(R.id.rl_sign_4_day);
        dayViews[4] = findViewById(R.id.rl_sign_5_day);
        dayViews[5] = findViewById(R.id.rl_sign_6_day);
        dayViews[6] = findViewById(R.id.rl_sign_7_day);
        moreCoinsButton = findViewById(R.id.btn_more_coins);
        laterButton = findViewById(R.id.btn_later);
        okButton = findViewById(R.id.btn_ok);
        signInDaysText = findViewById(R.id.tv_sign_in_days);

        setupWindow();
    }

    private void setupWindow() {
        // More coins opens the gold center with the source "sign_in" through the app context, then
        // closes this dialog.
        moreCoinsButton.setOnClickListener(v -> {
            ChallengeLauncher.trackEventWithParams("social_dialog_coins_first_click", "sign_in_click", "more_coins");
            ChallengeLauncher.openGoldCenter(AppContextHolder.getContext(), "sign_in");
            onBackPressed();
        });
        okButton.setOnClickListener(v -> onBackPressed());
        laterButton.setOnClickListener(v -> {
            ChallengeLauncher.trackEventWithParams("social_dialog_coins_first_click", "sign_in_click", "cancel");
            onBackPressed();
        });
    }

    @Override
    public void finish() {
        super.finish();

        // The exit animation is set right after super.finish so it applies to this closing
        // transition.
        overridePendingTransition(0, R.anim.anim_dialog_exit);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the view with the streak count as the day parameter.
        ChallengeLauncher.trackEventWithParams("social_dialog_coins_pv",
                "day", String.valueOf(model.count));

        // A duplicate sign-in skips the reward animation and the balance fetch; otherwise the
        // reward is cut to whole coins for the animation, e.g. 30.0 becomes "30".
        if (!model.ifDuplicate) {
            DialogHelper.showAnimationByPath(AppContextHolder.getContext(), String.valueOf((long) model.reward));
            GoldManager.fetchCoinAmount(null);
        }
        // A first sign-in shows the later and more coins buttons; when from is 1, or on a later
        // sign-in, only OK shows, with the day count filled in.
        if (model.mIsFirst && from != 1) {
            laterButton.setVisibility(View.VISIBLE);
            moreCoinsButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);

            signInDaysText.setText(getString(R.string.sc_dialog_coins_check_in_1_successfully));
            ChallengeLauncher.trackEventName("social_dialog_coins_first_pv");
        } else {
            okButton.setVisibility(View.VISIBLE);
            laterButton.setVisibility(View.GONE);
            moreCoinsButton.setVisibility(View.GONE);
            signInDaysText.setText(String.format(getString(R.string.sc_dialog_coins_check_in_xx_successfully), String.valueOf(model.count)));
        }

        // Cells before model.count are signed; e.g. count 3 marks indices 0 to 2, and index 2
        // animates when the sign-in is not a duplicate.
        for (int i = 0; i < model.config.length; i++) {
            View lLine = dayViews[i].findViewById(R.id.view_left_line);
            View rLine = dayViews[i].findViewById(R.id.view_right_line);
            ImageView indicator = dayViews[i].findViewById(R.id.iv_unsign_in);
            ImageView checkedIcon = dayViews[i].findViewById(R.id.iv_small_sign_in_icon);
            TextView goldCount = dayViews[i].findViewById(R.id.tv_gold_qty);
            ImageView signedIcon = dayViews[i].findViewById(R.id.iv_sign_in_ok);

            goldCount.setText(String.valueOf(model.config[i]));
            // The first cell hides its left line and always gets a pink right line, signed or not.
            if (i == 0) {
                dayViews[i].findViewById(R.id.view_left_line).setVisibility(View.INVISIBLE);
                dayViews[i].findViewById(R.id.view_right_line).setBackgroundColor(AppContextHolder.getContext().getResources().getColor(R.color.sign_in_pink_line));
            }

            if (i < model.count) {
                checkedIcon.setImageResource(R.drawable.icon_gold_signed_in);
                TextView goldCount1 = dayViews[i].findViewById(R.id.tv_gold_qty);
                goldCount1.setTextColor(AppContextHolder.getContext().getResources().getColor(R.color.sign_in_gray_line));

                View lLine1 = dayViews[i].findViewById(R.id.view_left_line);
                View rLine1 = dayViews[i].findViewById(R.id.view_right_line);
                lLine1.setBackgroundColor(AppContextHolder.getContext().getResources().getColor(R.color.sign_in_pink_line));
                // The last cell's right line is left unpainted because no day follows it.
                if (i < dayViews.length - 1) {
                    rLine1.setBackgroundColor(AppContextHolder.getContext().getResources().getColor(R.color.sign_in_pink_line));
                }

                // Only today's cell animates: its tick scales from 0 to 1 on both axes over 300 ms
                // after a 100 ms delay.
                if (i == model.count - 1 && !model.ifDuplicate) {
                    // Signed today.
                    signedIcon.setVisibility(View.VISIBLE);
                    signedIcon.getBackground().setAlpha(100);

                    ObjectAnimator an = ObjectAnimator.ofPropertyValuesHolder(
                            signedIcon,
                            PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f),
                            PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f)
                    );

                    an.setDuration(300);
                    an.setStartDelay(100);
                    an.start();
                } else {
                    // Earlier signed days, and today's cell on a duplicate sign-in, show the tick
                    // at once with the same background alpha of 100 out of 255.
                    signedIcon.setVisibility(View.VISIBLE);
                    signedIcon.getBackground().setAlpha(100);
                }
            } else if (!((i - 1) >= 0 && (i - 1) < model.count)
                    && !(((i + 1) < dayViews.length) && i < model.count)) {
                // For i ≥ count the test reduces to i == 0 or i ≥ count + 1, because i < count is
                // false here; e.g. count 3 grays the left lines of indices 4 to 6.
                dayViews[i].findViewById(R.id.view_left_line).setBackgroundColor(AppContextHolder.getContext().getResources().getColor(R.color.sign_in_gray_line));
            } else {
                // Only i == count with count ≥ 1 reaches this branch, e.g. index 3 when count is
                // 3, and its left line turns pink to continue the signed run.
                if (!((i - 1) >= 0 && (i - 1) < model.count)) {
                    dayViews[i + 1].findViewById(R.id.view_left_line).setBackgroundColor(AppContextHolder.getContext().getResources().getColor(R.color.sign_in_pink_line));
                } else {
                    dayViews[i].findViewById(R.id.view_left_line).setBackgroundColor(AppContextHolder.getContext().getResources().getColor(R.color.sign_in_pink_line));
                }
            }
        }
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.dialog_sign_in);
        // The enter animation is set right after setContentView and pairs with the exit animation
        // set in finish.
        overridePendingTransition(R.anim.anim_dialog_enter, 0);

        ActivityUtils.enableStatusBarTransparent(this);

        // model is null if the intent lacks "data", and onResume reads it without a check, so
        // launch only through start or startFromSource.
        model = (SignInModel) getIntent().getSerializableExtra("data");

        from = getIntent().getIntExtra("from", -1);
    }

    /**
     * Works like start but also passes from, which onResume compares with 1.
     */
    public static void startFromSource(Activity activity, SignInModel signInModel, int from) {
        Intent intent = new Intent(activity, SignInDialog.class);
        intent.putExtra("data", signInModel);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }
}

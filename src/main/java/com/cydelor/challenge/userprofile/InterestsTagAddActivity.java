/*
 * Collects one interest name typed by the user and returns it to the caller as the "interest"
 * extra with RESULT_OK. The add button stays dimmed and unclickable until the field holds
 * non-blank text. Backing out with text asks whether to add it first.
 */
package com.cydelor.challenge.userprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.common.utils.DisplayUtils;

public class InterestsTagAddActivity extends BaseActivity {

    private EditText inputField;
    private TextView addButton;


    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_interests_tag_add);
    }

    @Override
    protected void initViews() {
        RelativeLayout mRlTitleBar = findViewById(R.id.rl_title_bar);
        LinearLayout.LayoutParams ltp = (LinearLayout.LayoutParams) mRlTitleBar.getLayoutParams();
        // The title bar is 50dp tall, with the status bar height added on Lollipop and later
        // unless PackageInfo.isCamSelfie is true.
        if (PackageInfo.isCamSelfie(InterestsTagAddActivity.this) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ltp.height = DisplayUtils.dpToPx(this, 50f);
        } else {
            ltp.height = DisplayUtils.dpToPx(this, 50f) + getStatusBarHeight();
        }
        mRlTitleBar.setLayoutParams(ltp);
        addButton = findViewById(R.id.tv_add);
        // Starts disabled because the field begins empty.
        addButton.setAlpha(0.5f);
        addButton.setClickable(false);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = inputField.getText().toString();
                // The text is returned as typed, without trimming; with empty text no result is
                // set, but the screen still closes.
                if (!TextUtils.isEmpty(str)) {
                    Intent intent = new Intent();
                    intent.putExtra("interest", str);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        });
        addButton.setClickable(false);
        inputField = findViewById(R.id.et_hobbies);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit, so clearing the field or leaving only whitespace disables
                // the button again.
                if (charSequence != null && !TextUtils.isEmpty(charSequence.toString().trim())) {
                    addButton.setAlpha(1f);
                    addButton.setClickable(true);
                } else {
                    addButton.setAlpha(0.5f);
                    addButton.setClickable(false);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        findViewById(R.id.iv_act_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onBackPressed() {
        // Uses the same trimmed check as the text watcher, so the dialog appears exactly when the
        // add button is enabled.
        if (inputField.getText() != null && !TextUtils.isEmpty(inputField.getText().toString().trim())) {
            DialogHelper.showConfirmCallbackDialog(this, this.getResources().getString(R.string.profile_interests_add_msg), null, null, new DialogHelper.ConfirmCancelListener() {
                @Override
                public void onConfirm() {
                    // callOnClick runs the add button's listener directly, which returns the text
                    // and finishes.
                    addButton.callOnClick();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            }).show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}

/*
 * Lets the user type one hobby tag and returns it to the caller as the "hobbies" extra with
 * RESULT_OK. The Done button in the title bar is dimmed and unclickable while the trimmed input is
 * empty. A text watcher shows an inline warning whenever DialogHelper.isValidTextWithoutSlash
 * rejects the text. Done checks the text again, shows a toast and stays open on invalid input.
 * Back with text present asks whether to add it: confirm runs the Done handler, and cancel
 * discards the text.
 */
package com.cydelor.challenge.userprofile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.util.DialogHelper;

public class HobbiesTagAddActivity extends BaseActivity {

    private TextView doneButton;
    private EditText hobbiesInput;
    private TextView invalidTips;

    @Override
    protected void initData() {

    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_hobbies_tag_add);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tv_title_bar_center)).setText(R.string.profile_hobbies_add);

        doneButton = findViewById(R.id.tv_title_bar_right);
        doneButton.setText(R.string.profile_interests_add);
        // Starts dimmed and unclickable because the input begins empty.
        doneButton.setAlpha(0.5f);
        doneButton.setClickable(false);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String hobbies = hobbiesInput.getText().toString();
                // With empty text no result is set, so the screen finishes with the default
                // RESULT_CANCELED.
                if (!TextUtils.isEmpty(hobbies)) {
                    // Invalid text keeps the screen open with a toast; the inline warning alone
                    // does not block the click.
                    if (!DialogHelper.isValidTextWithoutSlash(hobbies)) {
                        showLongToast(R.string.snap_chat_toast_personal_center_profile_edit_error);
                        return;
                    }

                    // add user input text
                    Intent data = new Intent();
                    data.putExtra("hobbies", hobbies);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
        // setOnClickListener makes a view clickable again, so the disabled state has to be
        // restored after the listener is registered.
        doneButton.setClickable(false);

        hobbiesInput = findViewById(R.id.et_hobbies);
        invalidTips = findViewById(R.id.tv_invalid_input_tips);

        hobbiesInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, which disables Done and clears the warning
                // and the selected error state.
                if (s == null || TextUtils.isEmpty(s.toString().trim())) {
                    doneButton.setAlpha(0.5f);
                    doneButton.setClickable(false);
                    invalidTips.setVisibility(View.GONE);
                    hobbiesInput.setSelected(false);
                } else {
                    doneButton.setAlpha(1.0f);
                    doneButton.setClickable(true);
                    // Done stays clickable for invalid text; the warning and the input's selected
                    // state only flag it, and the click handler rejects it.
                    boolean invalidInput = !DialogHelper.isValidTextWithoutSlash(s.toString());
                    invalidTips.setVisibility(invalidInput ? View.VISIBLE : View.GONE);
                    hobbiesInput.setSelected(invalidInput);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /*
     * 是否全屏展示
     * */
    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // With nothing but whitespace typed there is nothing to lose, so the screen closes without
        // asking.
        if (hobbiesInput.getText() == null || TextUtils.isEmpty(hobbiesInput.getText().toString().trim())) {
            finish();
            return;
        }

        // Confirm calls the Done handler directly with callOnClick, so invalid text still gives
        // the toast and keeps the screen open.
        DialogHelper.showConfirmCallbackDialog(this, getResources().getString(R.string.profile_interests_add_msg), null, null,
                new DialogHelper.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        // add user input text
                        doneButton.callOnClick();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}

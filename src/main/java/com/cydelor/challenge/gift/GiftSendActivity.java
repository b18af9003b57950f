/*
 * Full-screen text input for a gift greeting, opened for a result through start. The incoming text
 * arrives in the gift_input extra, is read in onCreate and restored into the field with the cursor
 * at the end. Back and both click paths go through finishWithResult, which returns gift_send to
 * say whether to send and gift_input with the current text, so the caller gets the edited text
 * even on cancel. finish is overridden to suppress the closing animation.
 */
package com.cydelor.challenge.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.widget.FrameLayoutWithImmListener;
import com.cydelor.common.utils.LogUtils;

public class GiftSendActivity extends BaseActivity implements View.OnClickListener{

    private EditText inputView;
    private FrameLayoutWithImmListener immFrame;
    private TextView sendView;
    private String initialText;
    /**
     * Opens the greeting input for a result; the current text is passed in and returned.
     */
    public static void start(Activity activity, String text, int requestCode) {
        Intent intent = new Intent(activity, GiftSendActivity.class);
        intent.putExtra("gift_input", text);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isStatusBarPaddingEnabled() {
        return false;
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }
    @Override
    protected void setLayout() {
        setContentView(R.layout.sc_activity_send_gift);

        ActivityUtils.setStatusBarTransparent(this, false);
    }

    /**
     * Registers this activity as the click listener for both the send button and the surrounding
     * frame; the keyboard listener only logs show and hide.
     */
    private void setupWindow() {
        immFrame.setOnClickListener(this);
        sendView.setOnClickListener(this);

        immFrame.setOnImmListener(new FrameLayoutWithImmListener.OnImmListener() {
            @Override
            public void onImmChanged(boolean shown) {
                if (shown) {
                    LogUtils.logDebug("setOnImmListener", "on show");
                } else {
                    LogUtils.logDebug("setOnImmListener", "on hide");
                }
            }
        });
    }

    @Override
    protected void initViews() {
        immFrame = findViewById(R.id.fl_gift_input);
        inputView = findViewById(R.id.edt_greeting_input);
        sendView = findViewById(R.id.tv_gift_send);
        if (!TextUtils.isEmpty(initialText)) {
            inputView.setText(initialText);
            // Puts the cursor after the restored text so that typing continues at the end.
            inputView.setSelection(inputView.length());
        }
        setupWindow();
        inputView.requestFocus();
    }

    /**
     * Both send and cancel return RESULT_OK, so the caller must read gift_send, not the result
     * code, to tell them apart.
     */
    private void finishWithResult(boolean isSend) {
        Intent intent = new Intent();
        intent.putExtra("gift_send", isSend);
        intent.putExtra("gift_input", inputView.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initData() {
        inputView.setText(initialText);
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the closing transition on every finish, matching the zero transition set on
        // opening in onCreate.
        overridePendingTransition(0,0);
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_gift_send) {
            ChallengeLauncher.trackEventName("social_homepage_gift_send_click");
            // Empty text shows a hint toast and keeps the screen open.
            if (inputView.getText().length() == 0) {
                showLongToastMessage(getString(R.string.sc_dialog_swipe_gift_input));
                return;
            }
            // When ChatUtils.checkNetworkAndToast returns true, the send is abandoned and the
            // screen stays open.
            if (ChatUtils.checkNetworkAndToast(this)) {
                return;
            }
            ActivityUtils.hideKeyboard(this, getCurrentFocus());
            finishWithResult(true);
        } else if (id == R.id.fl_gift_input) {
            ActivityUtils.hideKeyboard(this, getCurrentFocus());
            finishWithResult(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        // initialText must be read before initViews, which restores it into the field.
        initialText = getIntent().getStringExtra("gift_input");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

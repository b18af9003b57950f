/*
 * Shows a login prompt whose background image and tracking label depend on the loginPage intent
 * extra, logs a page view, and opens LoginActivity when the button is tapped. An OK result from
 * that login is passed back to this screen's caller, and the screen then finishes. The onCreate,
 * onStart and onResume overrides also report their times to Firebase Performance's AppStartTrace
 * under this class's name.
 */
package com.cydelor.challenge;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.login.LoginActivity;
import com.cydelor.challenge.util.ShareHelper;

public class LoginGuidanceActivity extends AppCompatActivity {
    ImageView backgroundImage;
    /**
     * Label sent with the page view and handed to LoginActivity as fromPage; stays empty for
     * loginPage values not matched below.
     */
    String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(LoginGuidanceActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_guidance);
        backgroundImage = findViewById(R.id.iv_background_login);
        findViewById(R.id.tv_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        });
        // A missing extra defaults to 1, giving the discovery label and background. A value such
        // as 3 matches no case, so from stays empty and no image is set here.
        int loginPage = getIntent().getIntExtra("loginPage", 1);
        switch (loginPage) {
            case 1:
                from = "discovery";
                backgroundImage.setImageResource(R.drawable.sc_background_login_guidance_playland);
                break;
            case 2:
                from = "chat";
                backgroundImage.setImageResource(R.drawable.sc_background_login_guidance_message);
                break;
            case 5:
                from = "send_image";
                backgroundImage.setImageResource(R.drawable.sc_background_login_friend_list);
                break;
            default:
                break;
        }

        ShareHelper.trackEvent("snap_login_page_pv", "from", from);
    }

    private void startLogin() {
        LoginActivity.ActivityBundleInfo info = new LoginActivity.ActivityBundleInfo();
        info.fromPage = from;
        // Request code 101 is the one onActivityResult checks before forwarding the result.
        info.jumpToMatch = false;
        ActivityNavigator.navigate(this, LoginActivity.class, info, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 101 is forwarded; a cancelled login or any other request
        // leaves this screen open.
        if(resultCode == RESULT_OK && requestCode == 101) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(LoginGuidanceActivity.class.getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(LoginGuidanceActivity.class.getName());
        super.onStart();
    }
}

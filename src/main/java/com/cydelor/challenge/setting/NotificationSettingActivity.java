/*
 * Shows two switches, one for new-message notifications and one for the notification preview. Each
 * switch starts from the stored NotificationConfig value, and when toggled it writes the new value
 * back and tracks an analytics event.
 */
package com.cydelor.challenge.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.push.NotificationConfig;
import com.cydelor.challenge.util.ShareHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息推送设置页面
 *
 */
public class NotificationSettingActivity extends BaseActivity {
    private ImageView backButton;

    private Switch newMessageSwitch;
    private Switch previewSwitch;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_notification_setting);
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.iv_title_bar_left);
        ((TextView) findViewById(R.id.tv_title_bar_center)).setText(R.string.sc_text_setting_notification_message_message);
        findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);

        newMessageSwitch = findViewById(R.id.sw_new_message);
        previewSwitch = findViewById(R.id.sc_switch_notify_center);


        // The stored values are applied before setListeners, so setting the starting state neither
        // writes back to NotificationConfig nor fires tracking events.
        newMessageSwitch.setChecked(NotificationConfig.isMessageSwitchOn(this));
        previewSwitch.setChecked(NotificationConfig.isCenterSwitchOn(this));
        setListeners();
    }

    @Override
    protected void initData() {

    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        newMessageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setting is saved at once through the application context, and the event
                // records the new state as the string "true" or "false".
                NotificationConfig.setMessageSwitch(getApplicationContext(), isChecked);
                Map<String, String> eventParams = new HashMap<>(1);
                eventParams.put("checked", String.valueOf(isChecked));
                ShareHelper.trackEvent("setting_show_new_message_click", eventParams);
            }
        });
        previewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern as the new-message switch, but this one updates the notification
                // preview setting and sends its own event name.
                NotificationConfig.setCenterSwitch(getApplicationContext(), isChecked);
                Map<String, String> eventParams = new HashMap<>(1);
                eventParams.put("checked", String.valueOf(isChecked));
                ShareHelper.trackEvent("setting_show_preview_click", eventParams);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The start-trace timing is recorded under this activity's class name before the base
        // class's onCreate runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.setting.NotificationSettingActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.setting.NotificationSettingActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.setting.NotificationSettingActivity");
        super.onStart();
    }
}

package com.cydelor.justshot.fxcapture.template;

import android.os.Bundle;

import com.cydelor.justshot.base.BaseActivity;

import sweetsnap.lite.snapchat.R;

public class FxTemplateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fx_template);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }
}

package com.cydelor.justshot.camera.ui;

import android.os.Bundle;

import com.cydelor.justshot.base.BaseActivity;

import sweetsnap.lite.snapchat.R;

public class CameraActivity extends BaseActivity {

    private int defaultTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        defaultTab = getIntent().getIntExtra("defualt_tab_key", 0);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    public int getDefaultTab() {
        return defaultTab;
    }
}

package com.cydelor.justshot.home;

import android.os.Bundle;

import com.cydelor.justshot.base.BaseActivity;

import sweetsnap.lite.snapchat.R;

/**
 * The home screen. Back asks for a second press within two seconds before it leaves the app.
 */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }

    @Override
    public void onBackPressed() {
        if (checkDoubleBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}

package com.cydelor.justshot.home;

import android.app.Activity;
import android.os.Bundle;

import sweetsnap.lite.snapchat.R;

/**
 * The home screen.
 */
public class HomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }
}

/*
 * Finishing right after starting the home screen keeps this activity off the back stack, so back
 * from home never returns here.
 */
package com.cydelor.justshot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cydelor.justshot.home.HomeActivity;

/**
 * The launcher: opens the home screen and closes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}

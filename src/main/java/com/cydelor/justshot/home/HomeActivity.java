package com.cydelor.justshot.home;

import android.os.Bundle;

import com.cydelor.justshot.base.BaseActivity;
import com.cydelor.justshot.databinding.ActivityHomeBinding;
import com.cydelor.justshot.home.view.HomeBannerView;

import sweetsnap.lite.snapchat.R;

/**
 * The home screen: the template banner with the camera and edit buttons, the feature row and the
 * template list. Back asks for a second press within two seconds before it leaves the app.
 */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHomeBinding binding = ActivityHomeBinding.inflate(getLayoutInflater());
        setContentView(binding.root);
        HomeBannerView bannerView = findViewById(R.id.banner_view);
        getLifecycle().addObserver(bannerView);
    }

    @Override
    public void onBackPressed() {
        if (checkDoubleBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}

/*
 * Shows one local image in a ViewPager for confirmation and returns its path to the caller.
 * initViews puts the bundle's imageUrl into imagePaths and builds the pager, then setupWindow
 * wires the buttons and page tracking. Send returns the path at currentPosition under
 * "extra_image_path" with RESULT_OK and finishes; the back button calls onBackPressed.
 */
package com.cydelor.challenge.push.im.emoji;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends BaseActivity<ImagePreviewActivity.ActivityBundleInfo> {

    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
        public String imageUrl = "";
    }

    private ViewPager viewPager;
    private ImageView backButton;
    private TextView sendButton;
    private List<String> imagePaths;
    /**
     * Updated by onPageSelected; 0 matches the pager's first page before any swipe.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list is created before super.onCreate, so it already exists if the base class runs
        // initViews from there.
        imagePaths = new ArrayList<>();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_image_preview);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        imagePaths.add(activityInfo.imageUrl);

        if (isMarshmallowOrLater()) {
            applyStatusBarPadding(findViewById(R.id.ll_title_bar));
        }

        backButton = findViewById(R.id.iv_title_bar_left);
        sendButton = findViewById(R.id.tv_title_bar_right);
        sendButton.setText(getString(R.string.sc_text_chat_album_preview_button_send));

        viewPager = findViewById(R.id.vp_img_preview_container);
        viewPager.setOffscreenPageLimit(2);
        ImagePreviewAdapter imageAdapter = new ImagePreviewAdapter(this, imagePaths, 0);
        viewPager.setAdapter(imageAdapter);

        // setupWindow uses backButton, sendButton and viewPager, so it must run after they are
        // assigned.
        setupWindow();
    }

    private void setupWindow() {
        backButton.setOnClickListener(v -> onBackPressed());

        sendButton.setOnClickListener(v -> {
            // With a single image currentPosition stays 0, so the result is the bundle's imageUrl.
            Intent data = new Intent().putExtra("extra_image_path", imagePaths.get(currentPosition));
            setResult(RESULT_OK, data);
            finish();
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}

/*
 * Dialog-style screen for one sales promotion: a title, a subtitle and a square rounded picture,
 * with a try button that opens SubscriptionVipActivity and a cancel button that goes back. The
 * promotion comes from the launching Intent's "promotion" extra, or else from JSON held by
 * ChallengeConfig, and checkArguments fails when neither source yields one. onCreate sets the
 * fields the later hooks read, then calls super.onCreate. onCreate also applies the enter
 * animation, and finish applies the matching exit animation.
 */
package com.cydelor.challenge.subscription;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.server.model.SalesPromotion;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.DisplayUtils;

public class SalesPromotionActivity extends BaseActivity implements View.OnClickListener {
    private int pictureWidth;

    private TextView titleText;
    private TextView subtitleText;
    private ImageView pictureView;
    private TextView tryButton;
    private TextView cancelButton;
    private SalesPromotion promotion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen width minus a 16dp margin on each side. For example, a 1080px screen at
        // density 3 gives 1080 - 48*2 = 984px, which becomes both sides of the picture and the try
        // button's width.
        pictureWidth = DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 16) * 2;
        // Both fields are assigned before super.onCreate, ahead of any hook the base class runs
        // from there.
        promotion = (SalesPromotion) getIntent().getSerializableExtra("promotion");

        if (promotion == null) {
            // If this also yields null, checkArguments returns false.
            promotion = JsonUtils.fromJson(ChallengeConfig.getSalesPromotion(this), SalesPromotion.class);
        }

        super.onCreate(savedInstanceState);
        // Only an enter animation is supplied here; finish supplies the matching exit animation.
        overridePendingTransition(R.anim.anim_dialog_enter, 0);
    }

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.tv_promotion_title);
        subtitleText = findViewById(R.id.tv_promotion_text);
        pictureView = findViewById(R.id.iv_promotion_picture);
        FrameLayout container = findViewById(R.id.iv_promotion_picture_container);
        tryButton = findViewById(R.id.tv_promotion_try);
        cancelButton = findViewById(R.id.tv_promotion_cancel);
        // The picture container is forced square at pictureWidth, and the try button gets the same
        // width so the two line up.
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = pictureWidth;
        layoutParams.height = pictureWidth;
        container.setLayoutParams(layoutParams);
        layoutParams = tryButton.getLayoutParams();
        layoutParams.width = pictureWidth;
        tryButton.setLayoutParams(layoutParams);
        // Routes clicks on both buttons to this activity's onClick.
        resetScreenOrientation();
    }

    /**
     * A local placeholder with the same center-crop and 12dp corners as the promotion image, used
     * as that image's Glide thumbnail.
     */
    private RequestBuilder<Drawable> setupWindow() {
        return Glide
                .with(this)
                .load(R.drawable.sc_image_default_place_hold_432)
                .apply(
                        RequestOptions.bitmapTransform(
                                new MultiTransformation<>(
                                        new CenterCrop(),
                                        new RoundedCorners(DisplayUtils.dp2px(this, 12)))));
    }

    private void resetScreenOrientation() {
        tryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // This is called after super.finish so the exit animation replaces the default closing
        // transition.
        overridePendingTransition(0, R.anim.anim_dialog_exit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_promotion_try) {
            // Launches the VIP screen with an extras_from value of 10. This activity is not
            // finished, so it stays underneath.
            startActivity(
                    new Intent(SalesPromotionActivity.this, SubscriptionVipActivity.class)
                            .putExtra(
                                    "extras_from",
                                    10));
        } else if (v.getId() == R.id.tv_promotion_cancel) {
            // Cancel takes the same path as the back key.
            onBackPressed();
        }
    }

    @Override
    protected boolean checkArguments() {
        // promotion is checked first, so a missing promotion fails without consulting the base
        // checks.
        return promotion != null && super.checkArguments();
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.sc_activity_sales_promotion);
        ActivityUtils.enableStatusBarTransparent(this);
    }

    @Override
    protected void initData() {
        titleText.setText(promotion.mTitle);
        subtitleText.setText(promotion.mSubtitle);
        // The remote thumbnail loads with center-crop and 12dp corners, and the local placeholder
        // shows until it arrives.
        Glide
                .with(this)
                .load(promotion.mThumbnail)
                .apply(
                        RequestOptions.bitmapTransform(
                                new MultiTransformation<>(
                                        new CenterCrop(),
                                        new RoundedCorners(DisplayUtils.dp2px(this, 12)))))
                .thumbnail(setupWindow())
                .into(pictureView);
    }
}

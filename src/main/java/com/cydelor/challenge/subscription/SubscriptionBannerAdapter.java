/*
 * Binds subscription promo banners into an endlessly scrolling RecyclerView. getItemCount reports
 * Integer.MAX_VALUE whenever the list is non-empty, and onBindViewHolder folds each adapter
 * position back into the list with a modulo. Each bind first sets the icon, texts and colors from
 * the banner's resources. Then the banner type decides whether the countdown or the placeholder
 * shows, using the remaining seconds from the shared CountdownTimer and a limit read from
 * ChallengeConfig. Holders capture the layout's default text colors when created, so a later bind
 * can put them back.
 */
package com.cydelor.challenge.subscription;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.challenge.R;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.util.CountdownTimer;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.widget.BaseBannerAdapter;
import com.cydelor.common.utils.CollectionUtils;

import java.util.List;

public class SubscriptionBannerAdapter extends BaseBannerAdapter<SubscriptionBannerAdapter.BannerViewHolder> {


    private Context context;
    private List<BannerModel> banners;

    SubscriptionBannerAdapter(Context context, List<BannerModel> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public void onBindViewHolder(BannerViewHolder o, int position) {
        // Positions run up to Integer.MAX_VALUE - 1, and the modulo maps them onto the list:
        // position 7 with 3 banners binds banner 1. getItemCount reports 0 for an empty list, so
        // this line is not reached with a size of zero.
        position %= banners.size();
        // A negative position would leave a negative remainder, and this check skips it.
        if (position >= 0 && position < banners.size()) {
            BannerModel banner = banners.get(position);
            o.icon.setImageResource(banner.iconRes);
            o.title.setText(banner.titleRes);
            o.description.setText(banner.descriptionRes);
            // A value of -1 means the banner has no color of its own and the layout's color is
            // used.
            if (banner.titleColorRes != -1) {
                o.title.setTextColor(ContextCompat.getColor(context, banner.titleColorRes));
            } else {
                // Restoring the captured default matters because holders are reused; otherwise a
                // color set for a previously bound banner would stay on this one.
                o.title.setTextColor(o.defaultTitleColors);
            }
            if (banner.countdownColorRes != -1) {
                o.countdown.setTextColor(ContextCompat.getColor(context, banner.countdownColorRes));
            } else {
                o.countdown.setTextColor(o.defaultCountdownColors);
            }
            if (banner.descriptionColorRes != -1) {
                o.description.setTextColor(ContextCompat.getColor(context, banner.descriptionColorRes));
            } else {
                o.description.setTextColor(o.defaultDescriptionColors);
            }

            final int type = banner.type;
            // One shared remaining-seconds value drives the countdown for every banner type below.
            long countdown = CountdownTimer.getInstance().getRemainingSeconds();
            // Type 0 shows the countdown only when the like limit is 0 and seconds remain. For
            // example, a limit of 0 with 3600 seconds left shows formatDuration(3600), while a
            // limit of 5 or 0 seconds left shows the placeholder instead.
            if (type == 0) {
                if (ChallengeConfig.getLikeLimit(context) == 0 && countdown != 0) {
                    o.countdown.setVisibility(View.VISIBLE);
                    o.placeholder.setVisibility(View.GONE);
                    String time = FormatUtils.formatDuration(countdown);
                    o.countdown.setText(time);
                } else {
                    o.countdown.setVisibility(View.GONE);
                    o.placeholder.setVisibility(View.VISIBLE);
                }
            } else if (type == 2) {
                // Type 2 uses the super-like limit in the same way as type 0, and it also
                // personalises the banner.
                int superLikeLimit = ChallengeConfig.getSuperLikeLimit(context);
                if (!TextUtils.isEmpty(banner.avatar)) {
                    // The avatar URL replaces the resource icon, and iconRes stays visible while
                    // loading and if the load fails.
                    Glide.with(context).load(banner.avatar).apply(new RequestOptions().placeholder(banner.iconRes).error(banner.iconRes)).into(o.icon);
                }

                if (!TextUtils.isEmpty(banner.userName)) {
                    // An empty userName or subsTips keeps the resource text already set above.
                    o.title.setText(banner.userName);
                }
                if (!TextUtils.isEmpty(banner.subsTips)) {
                    o.description.setText(banner.subsTips);
                }

                if (superLikeLimit == 0 && countdown != 0) {
                    o.countdown.setVisibility(View.VISIBLE);
                    o.placeholder.setVisibility(View.GONE);
                    String time = FormatUtils.formatDuration(countdown);
                    o.countdown.setText(time);
                } else {
                    o.countdown.setVisibility(View.GONE);
                    o.placeholder.setVisibility(View.VISIBLE);
                }
            } else if (type == 3) {
                // Type 3 follows the type 2 pattern but uses the cancel limit, and it sets
                // visibility before loading the avatar and texts.
                int cancelLimit = ChallengeConfig.getCancelLimit(context);
                if (cancelLimit == 0 && countdown != 0) {
                    o.countdown.setVisibility(View.VISIBLE);
                    o.placeholder.setVisibility(View.GONE);
                    String time = FormatUtils.formatDuration(countdown);
                    o.countdown.setText(time);
                } else {
                    o.countdown.setVisibility(View.GONE);
                    o.placeholder.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(banner.avatar)) {
                    Glide.with(context).load(banner.avatar).apply(new RequestOptions().placeholder(banner.iconRes).error(banner.iconRes)).into(o.icon);
                }
                if (!TextUtils.isEmpty(banner.userName)) {
                    o.title.setText(banner.userName);
                }
                if (!TextUtils.isEmpty(banner.subsTips)) {
                    o.description.setText(banner.subsTips);
                }
            } else {
                // Every other type always shows the placeholder and hides the countdown.
                o.countdown.setVisibility(View.GONE);
                o.placeholder.setVisibility(View.VISIBLE);
            }

        }


    }

    @Override
    public int getItemCount() {
        // A non-empty list reports Integer.MAX_VALUE items, so the banner can be scrolled
        // practically without end and each position wraps around in onBindViewHolder.
        return CollectionUtils.isEmpty(banners) ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.sc_item_subscription_banner, parent, false);
        return new BannerViewHolder(view);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        TextView countdown;
        TextView title;
        TextView description;
        TextView placeholder;
        ImageView icon;
        ColorStateList defaultTitleColors;
        ColorStateList defaultCountdownColors;
        ColorStateList defaultDescriptionColors;

        BannerViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.iv_item_subscription_icon);
            title = v.findViewById(R.id.tv_item_subscription_func);
            countdown = v.findViewById(R.id.tv_item_subscription_countdown);
            description = v.findViewById(R.id.tv_item_subscription_desc);
            placeholder = v.findViewById(R.id.tv_item_subscription_placeholder);
            // Captured before any bind changes them, so these hold the layout's own colors for the
            // else branches in onBindViewHolder.
            defaultTitleColors = title.getTextColors();
            defaultCountdownColors = countdown.getTextColors();
            defaultDescriptionColors = description.getTextColors();
        }
    }
}

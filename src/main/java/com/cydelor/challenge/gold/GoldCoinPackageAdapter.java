/*
 * Binds a list of GoldCoinPackage entries into RecyclerView rows. Each row shows a coin image
 * before the amount, a bag icon cycled by row position, the price, and an optional badge. The
 * badge is chosen from a label parsed out of the package's JSON description. onCreateViewHolder
 * inflates rows and sends taps to the listener given through setItemClickListener, while
 * onBindViewHolder fills them from the list passed to the constructor.
 */
package com.cydelor.challenge.gold;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.subscription.SubsDescription;
import com.cydelor.challenge.widget.CenteredImageSpan;
import com.cydelor.challenge.widget.recyclerview.OnItemClickListener;
import com.cydelor.common.utils.JsonUtils;

import java.util.List;

public class GoldCoinPackageAdapter extends RecyclerView.Adapter<GoldCoinPackageAdapter.GoldCoinViewHolder> {
    private Context context;
    private List<GoldCoinPackage> packages;
    private OnItemClickListener itemClickListener;
    /**
     * Indexed by row position modulo its length in onBindViewHolder, so rows 0, 1 and 2 get these
     * three icons and row 3 starts again at the first.
     */
    private int[] badgeIcons = {R.drawable.sc_icon_gold_bag_less, R.drawable.sc_icon_gold_bag_medium, R.drawable.sc_icon_gold_bag_much};

    GoldCoinPackageAdapter(Context context, List<GoldCoinPackage> packages) {
        this.context = context;
        this.packages = packages;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing on
        // size().
        return packages == null ? 0 : packages.size();
    }

    @Override
    public void onBindViewHolder(GoldCoinViewHolder holder, int position) {
        GoldCoinPackage coinPackage = packages.get(position);
        // The first character is a placeholder that the span set over range 0 to 1 replaces with
        // the coin drawable, and two spaces then separate it from the amount.
        SpannableString spannableString = new SpannableString(String.format("\uFFFC  %s", coinPackage.mGoldAmount));
        Drawable coinDrawable = ContextCompat.getDrawable(context, R.drawable.sc_icon_gold_coin_small);
        spannableString.setSpan(new CenteredImageSpan(coinDrawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.amountText.setText(spannableString);
        // Row 4 uses 4 % 3 = 1, the medium bag icon.
        holder.iconView.setImageResource(badgeIcons[position % badgeIcons.length]);
        if (!TextUtils.isEmpty(coinPackage.mPrice)) {
            holder.priceText.setText(coinPackage.mPrice);
        }
        SubsDescription subsDescription;
        try {
            // The description is parsed as JSON: label 1 or 2 shows the popular badge, any other
            // label hides it, and a parse exception is only printed.
            subsDescription = JsonUtils.fromJson(coinPackage.mDescription, SubsDescription.class);
            if (subsDescription != null) {
                int label = getBadgeResource(subsDescription.mLabel);
                if (label != -1) {
                    holder.badgeView.setVisibility(View.VISIBLE);
                    holder.badgeView.setImageResource(label);
                } else {
                    holder.badgeView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public GoldCoinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.sc_item_gold_coin_package, parent, false);
        final GoldCoinViewHolder holder = new GoldCoinViewHolder(contentView);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read when the tap happens rather than captured at bind time,
                    // so it follows items inserted or removed after binding.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }

            }
        });
        return holder;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Returns a drawable id, or -1 when the label has no badge; onBindViewHolder tests for -1 to
     * hide the badge view.
     */
    private int getBadgeResource(int label) {
        if (label == 2) {
            return R.drawable.sc_badge_popular;
        } else if (label == 1) {
            return R.drawable.sc_badge_popular;
        }
        return -1;
    }

    class GoldCoinViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;

        private ImageView badgeView;

        private TextView amountText;

        private TextView priceText;

        GoldCoinViewHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.tv_item_gold_amount);
            iconView = itemView.findViewById(R.id.iv_item_gold_icon);
            priceText = itemView.findViewById(R.id.tv_item_gold_selling_price);
            badgeView = itemView.findViewById(R.id.iv_item_gold_badge);
        }
    }
}

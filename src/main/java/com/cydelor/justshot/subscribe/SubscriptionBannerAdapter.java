/*
 * Supplies banner pages from a list of BannerModel. With more than one model it reports
 * Integer.MAX_VALUE items so the carousel can keep scrolling, and each adapter position is mapped
 * back to a model with modulo.
 */
package com.cydelor.justshot.subscribe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.common.utils.CollectionUtils;

import java.util.List;

import sweetsnap.lite.snapchat.R;

public class SubscriptionBannerAdapter extends BaseBannerAdapter<SubscriptionBannerAdapter.BannerViewHolder> {

    private List<BannerModel> mModels;
    private Context mContext;

    /**
     * Keeps the given list itself rather than a copy.
     */
    SubscriptionBannerAdapter(Context context, List<BannerModel> list) {
        this.mContext = context;
        this.mModels = list;
    }

    @Override
    public int getItemCount() {

        // A null or empty list shows nothing, and a single model is shown once with no
        // wrap-around.
        if (CollectionUtils.isEmpty(mModels)) {
            return 0;
        } else if (mModels.size() == 1) {
            return 1;
        } else {
            return Integer.MAX_VALUE;
        }

    }

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed for layout parameters, but attachToRoot is false because
        // RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.sc_item_subscription_banner, viewGroup, false);
        return new BannerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder viewHolder, int position) {
        // With 3 models, position 7 maps to model 1. An index outside the list leaves the holder
        // unbound.
        int realPosition = position % mModels.size();
        if (realPosition < 0 || realPosition >= mModels.size()) {
            return;
        }
        BannerModel model = mModels.get(realPosition);
        viewHolder.icon.setImageResource(model.iconRes);
        viewHolder.title.setText(model.titleRes);
        viewHolder.description.setText(model.descriptionRes);
        // A color value of -1 keeps the layout's default text color; any other value is resolved
        // as a color resource.
        if (model.titleColorRes != -1) {
            viewHolder.title.setTextColor(ContextCompat.getColor(mContext, model.titleColorRes));
        }

        if (model.descriptionColorRes != -1) {
            viewHolder.description.setTextColor(ContextCompat.getColor(mContext, model.descriptionColorRes));
        }
    }


    /**
     * Looks up the icon, title and description views once per inflated item, so binding does no
     * lookups.
     */
    static class BannerViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        TextView description;

        BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_item_subscription_icon);
            title = itemView.findViewById(R.id.tv_item_subscription_func);
            description = itemView.findViewById(R.id.tv_item_subscription_desc);
        }
    }

}

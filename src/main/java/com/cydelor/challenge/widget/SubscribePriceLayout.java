/*
 * Horizontal row of price options built from a list of SubsGoods. setPriceList inflates one item
 * view per entry and fills in its period, unit, unit price, save badge and sale label. Each item
 * view carries its index as a tag; a click reads that tag, restyles every child through
 * setPriceSelected and then notifies the registered OnPriceClickListener. The background depends
 * on position relative to the selection: the selected item gets golden, the item just before it
 * and the last item get a top-and-bottom gray shape, and the others a top-right-bottom gray shape.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.subscription.SubsGoods;
import com.cydelor.common.utils.ResourceUtils;

import java.util.List;

public class SubscribePriceLayout extends LinearLayout {
    private Context context;
    private LayoutInflater inflater;
    private OnPriceClickListener listener;


    public SubscribePriceLayout(Context context) {
        super(context);
        init(context);
    }

    public SubscribePriceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init((context));
    }

    public SubscribePriceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        this.setOrientation(HORIZONTAL);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setPriceList(List<SubsGoods> datas, int selected) {
        // A null or empty list returns before removeAllViews, so the current items stay. A
        // selected value outside 0..size-1 leaves every item unselected.
        if (datas == null || datas.isEmpty()) {
            return;
        }
        // clear children views
        this.removeAllViews();

        // build children views by inflating the item layout
        for (int i = 0; i < datas.size(); i++) {
            View view = this.inflater.inflate(R.layout.sc_item_subscribe_price, this, false);
            SubsGoods subsGoods = datas.get(i);

            TextView periodText = view.findViewById(R.id.tv_item_price_count);
            ImageView ivHot = view.findViewById(R.id.iv_hot_icon);
            // Only tag 1 shows the hot icon.
            ivHot.setVisibility(subsGoods.tag == 1 ? VISIBLE : GONE);
            periodText.setText(String.valueOf(subsGoods.mTotalPeriod));
            TextView unitText = view.findViewById(R.id.tv_item_price_unit);
            unitText.setText(subsGoods.mUnit);
            TextView unitPriceText = view.findViewById(R.id.tv_item_price_unit_price);
            unitPriceText.setText(subsGoods.mUnitPrice);
            TextView popularText = view.findViewById(R.id.tv_item_price_popular);

            View rectangleView = view.findViewById(R.id.ll_item_price_rectangle);
            DiscountView vSave = view.findViewById(R.id.view_item_price_save);
            boolean isItemSelected = false;
            if (i == selected) {
                rectangleView.setBackgroundResource(R.drawable.sc_layer_subscribe_price_bg_golden);
                isItemSelected = true;
            } else if ((i - selected) != -1 && (i != datas.size() - 1)) {
                rectangleView.setBackgroundResource(R.drawable.sc_layer_subscribe_price_bg_gray_trb);
            } else { //target rectangle type: top, bottom: tb
                rectangleView.setBackgroundResource(R.drawable.sc_layer_subscribe_price_bg_gray_tb);
            }
            periodText.setSelected(isItemSelected);
            unitText.setSelected(isItemSelected);
            // Gold-coin items get a small coin icon left of the price with 4 dp padding and a
            // fixed deep gray price color. Their price text is not toggled selected, their popular
            // label stays hidden, and an empty save badge is GONE.
            boolean isGoldCoin = "goldCoin".equals(subsGoods.mType);
            if(isGoldCoin) {
                Drawable d = ContextCompat.getDrawable(context, R.drawable.sc_icon_gold_coin_small);
                unitPriceText.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                unitPriceText.setCompoundDrawablePadding(ResourceUtils.dpToPx(context, 4.0F));
                unitPriceText.setTextColor(ContextCompat.getColor(context, R.color.background_deep_gray));
            } else {
                unitPriceText.setSelected(isItemSelected);
            }

            if (!TextUtils.isEmpty(subsGoods.mSave)) {
                vSave.setText(subsGoods.mSave);
                vSave.setVisibility(VISIBLE);
            } else {
                if(isGoldCoin) {
                    vSave.setVisibility(GONE);
                }else {
                    // INVISIBLE keeps the badge's space in the layout, while GONE for gold-coin
                    // items removes it.
                    vSave.setVisibility(INVISIBLE);
                }
            }
            popularText.setVisibility(isItemSelected && !isGoldCoin ? VISIBLE : GONE);
            // The label text is set even on hidden labels, so setPriceSelected can show it once
            // that item is selected; with an empty mSaleLabel the inflated layout's own text
            // stays.
            if (!TextUtils.isEmpty(subsGoods.mSaleLabel)) {
                popularText.setText(subsGoods.mSaleLabel);
            }
            // The index stored here is the position the click handler reads back and unboxes.
            view.setTag(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    // Restyling comes before the callback, so the listener runs with the new
                    // selection already shown.
                    setPriceSelected(position);
                    if(listener != null) {
                        listener.onPriceClick(v, position);
                    }
                }
            });
            this.addView(view);
        }
    }


    /**
     * Restyles the existing children by index using the same background rule as setPriceList,
     * reading only the views, not the goods data; a position outside the child range leaves every
     * item unselected.
     */
    private void setPriceSelected(int position) {
        int childrenCount = getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View view = getChildAt(i);
            boolean isItemSelected = false;
            if (i == position) { //selected
                view.findViewById(R.id.ll_item_price_rectangle).setBackgroundResource(R.drawable.sc_layer_subscribe_price_bg_golden);
                isItemSelected = true;
            } else {
                if ((i - position) == -1 || i == childrenCount - 1) {//top, bottom: tb
                    view.findViewById(R.id.ll_item_price_rectangle).setBackgroundResource(R.drawable.sc_layer_subscribe_price_bg_gray_tb);
                } else { //target rectangle type: top, right, bottom: trb
                    view.findViewById(R.id.ll_item_price_rectangle).setBackgroundResource(R.drawable.sc_layer_subscribe_price_bg_gray_trb);
                }
            }
            view.findViewById(R.id.tv_item_price_count).setSelected(isItemSelected);
            view.findViewById(R.id.tv_item_price_unit).setSelected(isItemSelected);
            view.findViewById(R.id.tv_item_price_unit_price).setSelected(isItemSelected);
            TextView popularText = view.findViewById(R.id.tv_item_price_popular);
            // The popular label appears only on the selected item, and only if it has text.
            if (isItemSelected && !TextUtils.isEmpty(popularText.getText())) {
                popularText.setVisibility(VISIBLE);
            } else {
                popularText.setVisibility(GONE);
            }
        }
    }

    public void setOnItemClickListener(OnPriceClickListener listener) {
        this.listener = listener;
    }

    public interface OnPriceClickListener {
        void onPriceClick(View view, int position);
    }
}

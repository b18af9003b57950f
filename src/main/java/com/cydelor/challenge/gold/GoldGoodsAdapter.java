/*
 * Binds a list of GoldGoods into rows of the shared task-center row layout, each showing a
 * description, a price and a fixed spend label. The price is either the item's own display string
 * or, for a zero-priced item with VIP options, the min-max range that formatPriceRange computes.
 * Taps on the bottom label go, with the row position, to the listener set through setListener.
 * That listener is read at click time, so it may be set or replaced after rows are bound.
 */
package com.cydelor.challenge.gold;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cydelor.challenge.R;
import com.cydelor.challenge.server.model.GoldGoods;
import com.cydelor.challenge.server.model.VIPGoods;
import com.cydelor.challenge.widget.CenteredImageSpan;
import com.cydelor.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class GoldGoodsAdapter extends BaseAdapter {
    private Context context;

    /**
     * Backing list, held by reference; getCount treats null as an empty list.
     */
    private List<GoldGoods> goods;

    private GoldItemClickListener listener;

    GoldGoodsAdapter(Context context, List<GoldGoods> goods) {
        this.context = context;
        this.goods = goods;
    }

    @Override
    public int getCount() {
        return goods == null ? 0 : goods.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public GoldGoods getItem(int position) {
        // There is no range or null check here, so callers must pass a position from 0 to
        // getCount() - 1.
        return goods.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old content, so every view below is reset on each bind, not
        // only when a row is first inflated.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sc_item_task_center, parent, false);
        }
        TextView descTV = convertView.findViewById(R.id.tv_item_task_desc);
        TextView priceTV = convertView.findViewById(R.id.tv_item_task_reward);
        TextView bottomTV = convertView.findViewById(R.id.tv_item_task_todo);
        View divider = convertView.findViewById(R.id.view_item_task_center_divider);

        bottomTV.setText(R.string.sc_text_list_coins_spend);

        final GoldGoods item = getItem(position);

        // A zero price with a non-empty VIP list shows the VIP range instead, e.g. VIP prices 30,
        // 10 and 20 give "10~30". Any other item shows its mDisplayPrice as is.
        if (item.mPrice == 0 && !CollectionUtils.isEmpty(item.mVIPList)) {
            priceTV.setText(formatPriceRange(item.mVIPList));
        } else {
            priceTV.setText(item.mDisplayPrice);
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(item.mGoodsDesc);
        // Tag 1 appends a space and the object replacement character, then covers that last
        // character with a centered hot icon span. Other tags leave the plain description.
        if (item.tag == 1) {
            ssb.append(" ").append("\uFFFC");
            CenteredImageSpan centeredImageSpan =
                    new CenteredImageSpan(ContextCompat.getDrawable(context, R.drawable.icon_hot_in_task_center));
            ssb.setSpan(centeredImageSpan, ssb.length() - 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        descTV.setText(ssb);

        // A new listener is attached on each bind so the captured position matches the row now
        // shown. A null listener makes the tap do nothing.
        bottomTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        // The last row hides its divider with INVISIBLE, which keeps the row height the same.
        // Reused rows in other positions get VISIBLE back.
        divider.setVisibility(position == goods.size() - 1 ? View.INVISIBLE : View.VISIBLE);

        return convertView;
    }

    public void setListener(GoldItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Scans the list once for the lowest and highest VIP price. Equal bounds give a single number,
     * e.g. all 15 gives "15", and a list that CollectionUtils.isEmpty reports empty gives "".
     */
    private static String formatPriceRange(ArrayList<VIPGoods> vipList) {
        if (CollectionUtils.isEmpty(vipList)) {
            return "";
        }

        int minPrice = vipList.get(0).mPrice;
        int maxPrice = vipList.get(0).mPrice;

        for (int i = 1; i < vipList.size(); i++) {
            if (minPrice > vipList.get(i).mPrice) {
                minPrice = vipList.get(i).mPrice;
            }
            if (maxPrice < vipList.get(i).mPrice) {
                maxPrice = vipList.get(i).mPrice;
            }
        }
        if (minPrice == maxPrice) {
            return "" + minPrice;
        } else {
            return minPrice + "~" + maxPrice;
        }
    }
}

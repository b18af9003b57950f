/*
 * Fills one page of the emoji picker grid with 28 cells, where cell p of page k maps to EmojiTable
 * entry p + k * 28. Page 3 shows emoji only in cells 0 to 13, puts the delete icon in cell 27 and
 * hides the rest. getItem returns the emoji character for a cell, or an empty string where page 3
 * shows none.
 */
package com.cydelor.challenge.push.im.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.push.chat.EmojiTable;

public class ExpressionAdapter extends BaseAdapter {
    private Context context;
    public int page;

    public String getItem(int position) {
        if (position >= 28) return "";
        if (page == 3 && position > 13) return ""; //最后一页只有14个表情
        // Example: page 1, position 5 reads table entry 33.
        return new String(Character.toChars(EmojiTable.emojiCodePoints[position+page*28]));
    }

    public long getItemId(int position) {
        return position;
    }

    public int getCount() {
        return 28;
    }

    public ExpressionAdapter(Context context, int page) {
        this.context = context;
        this.page=page;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled cell is reused instead of inflating a new one.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_expression_in_gridview, parent, false);
        }
        ImageView imageView = convertView.findViewById(R.id.iv_item);
        // Visibility is reset because a recycled cell may have been hidden on an earlier bind.
        imageView.setVisibility(View.VISIBLE);
        if(page==3){
            if(position<=13)
                imageView.setImageResource(EmojiTable.emojiResIds[position+page*28]);
            else if(position==27)
                imageView.setImageResource(R.drawable.icon_expression_delete);
            else
                imageView.setVisibility(View.GONE);
        }else{
            // getCount is 28, so on pages other than 3 every cell takes this first branch and
            // shows an emoji.
            if(position<28)
                imageView.setImageResource((EmojiTable.emojiResIds[position+page*28]));
            else if(position<111)
                imageView.setVisibility(View.GONE);
            else
                imageView.setImageResource(R.drawable.icon_expression_delete);
        }

        return convertView;
    }
}

/*
 * Shows the stickers of one scene in a six-column RecyclerView grid, whose StickerAdapter holds
 * both the list and the scene id. Callers fill the grid with setData, empty it with clearData and
 * rebind single tiles by resource id with updateSticker. Both hasData and updateSticker take
 * getItem returning null as the sign that no item is there, not a count.
 */
package com.cydelor.justshot.menu.widget;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.justshot.menu.StickerAdapter;
import com.cydelor.justshot.menu.StickerMenu;
import com.cydelor.shop.server.response.Sticker;

import java.util.ArrayList;
import java.util.List;

/** One page of the sticker pager: the stickers of one scene in a grid of six columns. */
public class StickerPageItemView extends FrameLayout {
    private final StickerAdapter adapter;

    public StickerPageItemView(Context context) {
        super(context);
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, 6));
        // The adapter starts with an empty list and is also handed the grid it serves.
        adapter = new StickerAdapter(context, new ArrayList<>(), grid);
        grid.setAdapter(adapter);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setmListener(StickerMenu.StickerListener listener) {
        adapter.setListener(listener);
    }

    public void setData(List<Sticker> stickers, int sceneId) {
        adapter.setData(stickers, sceneId);
    }

    public boolean hasData() {
        // True only when the adapter returns a first item.
        return adapter.getItem(0) != null;
    }

    public void clearData() {
        // Keeps the current scene id and swaps only the stickers for an empty list.
        adapter.setData(new ArrayList<>(), adapter.getSceneId());
    }

    /** Rebinds the tile of the given sticker. */
    public void updateSticker(int stickerId) {
        // Walks the items until getItem returns null, and rebinds every tile whose res_id matches,
        // so duplicates are all refreshed.
        for (int i = 0; adapter.getItem(i) != null; i++) {
            if (adapter.getItem(i).getRes_id() == stickerId) {
                adapter.notifyItemChanged(i);
            }
        }
    }
}

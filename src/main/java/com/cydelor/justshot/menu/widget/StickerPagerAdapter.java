/*
 * Supplies one page per scene to a ViewPager. Each page is a StickerPageItemView filled with that
 * scene's stickers from a map keyed by scene id, where id -1 holds the recommended stickers. Two
 * maps tie the pages together: pageViews caches views by position, and pageIndexMap maps scene id
 * to position, so a scene's page can be refreshed by id without rebuilding the pager. setScenes
 * drops both maps. Returning POSITION_NONE makes every page be instantiated again on a data
 * change, and a cached view is reused only when its position still belongs to the same scene.
 */
package com.cydelor.justshot.menu.widget;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.cydelor.justshot.bean.SpecialSticker;
import com.cydelor.justshot.menu.StickerMenu;
import com.cydelor.shop.server.response.Scene;
import com.cydelor.shop.server.response.Sticker;

import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends PagerAdapter {

    private Context context;
    private SparseArray<List<Sticker>> sceneStickers = new SparseArray<>();
    private List<Scene> scenes = new ArrayList<>();
    private SparseArray<StickerPageItemView> pageViews = new SparseArray<>();
    //key is scene.id, value is the index of pager
    private SparseIntArray pageIndexMap = new SparseIntArray();
    private StickerMenu.StickerListener listener;

    public StickerPagerAdapter(Context context) {
        this.context = context;
    }

    private int getPagePosition(int sceneId) {
        return pageIndexMap.get(sceneId, -1);
    }

    /**
     * Reuses a cached view only when the reverse lookup and the scene list agree. With scene ids 5
     * and 9 mapped to positions 0 and 1, position 1 gives key 9; scene 9 is at index 1, so
     * pageViews[1] is returned.
     */
    private StickerPageItemView getPageView(int pos) {
        int pageKey = getPageKey(pos);
        if (pageKey == -1) {
            return null;
        }
        if (scenes.size() > pos) {
            Scene scene = scenes.get(pos);
            if(scene != null && pageKey == scene.getScene_id()) {
                return pageViews.get(pos);
            }
        }
        return null;
    }

    private int getPageKey(int pos) {
        // A reverse lookup by linear scan of the values: the first scene id mapped to the position
        // wins, and -1 means none is mapped.
        int index = pageIndexMap.indexOfValue(pos);
        if (index != -1) {
            return pageIndexMap.keyAt(index);
        }
        return -1;
    }

    public void setStickerData(SparseArray<List<Sticker>> data) {
        sceneStickers = data;
    }

    public void setScenes(List<Scene> scenes) {
        this.scenes = scenes;
        // Old views are keyed by positions that may not match the new list, so both caches are
        // dropped and pages are rebuilt on the next instantiation.
        pageViews.clear();
        pageIndexMap.clear();
    }

    public void updatePage(int pageKey) {
        // A scene missing from the map reads as position -1.
        int key = pageIndexMap.get(pageKey, -1);
        if (pageViews.indexOfKey(key) != -1) {
            StickerPageItemView page = pageViews.get(key);
            List<Sticker> stickers = sceneStickers.get(pageKey);
            // A page that has data is emptied when its scene has no stickers; otherwise it gets
            // the scene's current list.
            if(page.hasData() && (stickers==null || stickers.isEmpty())) {
                page.clearData();
            } else {
                page.setData(sceneStickers.get(pageKey), pageKey);
            }
        } else {
            // An unknown scene gets the position of that scene in the scene list.
            for (int i = 0; i < scenes.size(); i++) {
                Scene scene = scenes.get(i);
                if (scene != null && scene.getScene_id() == pageKey) {
                    // The new view is cached and mapped here but not added to any container;
                    // instantiateItem attaches it later.
                    createPageView(i, pageKey);
                    break;
                }
            }
        }
    }
    
    public void setListener(StickerMenu.StickerListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return scenes.size();
    }

    public void updateSpecialSticker(SpecialSticker sticker) {
        int sceneId = sticker.getSceneId();
        int stickerId = sticker.getStickerId();
        int position = pageIndexMap.get(sceneId);
        int index = pageViews.indexOfKey(position);
        if (index != -1) {
            pageViews.get(position).updateSticker(stickerId);
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        StickerPageItemView view = getPageView(position);
        if (view == null) {
            // Creates and caches a view when none matches this position; otherwise the cached view
            // is refreshed with the scene's current stickers.
            view = createPageView(position, scenes.get(position).getScene_id());
            pageViews.put(position, view);
        } else {
            int category = getPageKey(position);
            if (category == -1) {
                view.clearData();
            } else {
                view.setData(sceneStickers.get(category), category);
            }
        }
        // A cached view can still have a parent, and adding a view to a second parent throws, so
        // it is detached first.
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Always reports pages as changed, so notifyDataSetChanged destroys and re-instantiates
        // every page.
        return POSITION_NONE;
    }

    public StickerPageItemView createPageView(int pos, int sceneId) {
        StickerPageItemView pageView = new StickerPageItemView(context);
        pageView.setmListener(listener);
        pageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        pageView.setData(sceneStickers.get(sceneId), sceneId);
        pageViews.put(pos, pageView);
        pageIndexMap.put(sceneId, pos);
        return pageView;
    }

    public void setRecommendStickers(List<Sticker> stickers) {
        // Recommended stickers live under scene id -1. If that scene's page exists it is refreshed
        // at once; otherwise the list is used when the page is created.
        sceneStickers.put(-1, stickers);
        int pos = getPagePosition(-1);
        if (pos != -1) {
            int index = pageViews.indexOfKey(pos);
            if (index != -1) {
                StickerPageItemView pageItemView = pageViews.get(pos);
                pageItemView.setData(stickers, -1);
            }
        }
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }
}

/*
 * Builds the background picker list for the cut editor and turns a tap on a row into a bitmap
 * handed to the listener. The constructor fills allItems from bundled assets: an album entry at
 * index 0, then one CutItemBasic per asset folder. addShopResources later appends downloadable
 * CutItemEmpty entries. Row 0 opens the gallery and delivers a rotated, screen-width-limited
 * photo. Bundled rows decode their src.jpg synchronously. Downloadable rows start a ThumbLoader on
 * the thread pool, which records the download in AppPreferences so the next bind hides the
 * download icon.
 */
package com.cydelor.justshot.editor.cut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.GalleryLauncher;
import com.melnetor.gallery.IntentProvider;
import com.melnetor.gallery.data.PhotoInfo;
import com.google.gson.Gson;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.util.BitmapUtil;
import com.cydelor.analytics.Analytics;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.justshot.AppPreferences;
import com.cydelor.justshot.editor.cut.model.CutItemBasic;
import com.cydelor.justshot.editor.cut.model.CutItemEmpty;
import com.cydelor.justshot.editor.cut.model.CutItemInfo;
import com.cydelor.resource.ExifUtils;
import com.cydelor.thread.ThreadPool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import sweetsnap.lite.snapchat.R;

public class CutBgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row index of the current choice, or -1 for none; getSelectedKey and the click guard both
     * read it.
     */
    int selectedIndex = -1;
    /**
     * Bitmap last decoded for a bundled row; it is recycled before the next bundled or
     * downloadable row is chosen.
     */
    private Bitmap selectedBitmap = null;
    private List<CutItemInfo> localItems = new ArrayList<>();
    private List<CutItemInfo> shopItems = new ArrayList<>();
    /**
     * Index 0 is always the album entry, because loadBackgrounds inserts localItems at the front
     * and getItemViewType treats position 0 as the album cell.
     */
    List<CutItemInfo> allItems = new ArrayList<>();
    private final LayoutInflater inflater;
    /**
     * True only when the locale's country code is exactly "CN"; it picks the Chinese or English
     * field of every LocalizedName.
     */
    private boolean isChinese;
    private AdapterListener listener;
    Context context;
    public interface AdapterListener {
        void onListChanged(List<CutItemInfo> items);

        void onBitmapSelected(Bitmap bmp, int index);
    }

    public CutBgAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.isChinese = context.getResources().getConfiguration().locale.getCountry().equals("CN");
        loadBackgrounds(this.allItems);
    }

    void setListener(AdapterListener listener) { this.listener = listener; }

    public int getSelectedIndex() { return selectedIndex; }
    public void clearSelection() {
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return allItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // The label holds the thumbnail source: an android_asset URI for bundled rows or the
            // thumbnail URL for shop rows.
            itemHolder.thumbView.setThumb(allItems.get(position).getLabel());
            itemHolder.thumbView.selectedFrame.setSelected(position == selectedIndex);
            // Only shop rows (CutItemEmpty) can show the download icon, and only until
            // AppPreferences records their title as downloaded.
            if (allItems.get(position) instanceof CutItemEmpty) {
                if (AppPreferences.getInstance().isBgDownloaded(allItems.get(position).getTitle())) {
                    itemHolder.thumbView.downloadIcon.setVisibility(View.GONE);
                } else {
                    itemHolder.thumbView.downloadIcon.setVisibility(View.VISIBLE);
                }
            } else {
                itemHolder.thumbView.downloadIcon.setVisibility(View.GONE);
            }
            itemHolder.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row that is already selected does nothing, so the bitmap is not
                    // decoded again.
                    if (selectedIndex == position) {
                        return;
                    }
                    // The event value is iconPath + title, the same key that getSelectedKey
                    // returns.
                    Analytics.onEvent(context, "cut_edit_click", "temple",
                            allItems.get(position).getIconPath() + allItems.get(position).getTitle());
                    BitmapUtil.recycle(selectedBitmap);
                    // Bundled rows decode src.jpg from assets on the UI thread, and the result
                    // goes straight to the listener.
                    if (allItems.get(position) instanceof CutItemBasic) {
                        CutItemInfo item = allItems.get(position);
                        selectedBitmap = loadBitmap(item.getDescription());
                        listener.onBitmapSelected(selectedBitmap, position);
                        notifyDataSetChanged();
                        selectedIndex = position;
                    } else {
                        BgListItemView itemView = (BgListItemView) view;
                        Log.d("CutEditBgAdapter", "remote thumb : " + position);

                        // The index is set before bindThumbState so that showProgress receives the
                        // new selection.
                        selectedIndex = position;
                        bindThumbState(itemView, position, listener);
                    }
                }
            });
        } else {
            ((AlbumViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("CutEditBgAdapter", "album click");
                    Analytics.onEvent(context, "cut_edit_click", "feature", "add custom");
                    // The gallery is built for a single pick, and the chosen photo is returned
                    // through provideIntent rather than through an Intent.
                    GalleryLauncher<PhotoInfo> picker = GalleryLauncher.build(1);
                    picker.init();
                    picker.setIntentProvider(new IntentProvider<PhotoInfo>() {
                        @Override
                        public Intent provideIntent(PhotoInfo photoInfo) {
                            Bitmap bitmap = BitmapFactory.decodeFile(photoInfo.path);
                            // The bitmap is rotated by the EXIF angle first, so width is measured
                            // in display orientation.
                            Bitmap resizeBmp = BitmapUtil.rotate(bitmap, ExifUtils.getDegree(photoInfo.path));
                            if (resizeBmp.getWidth() > DisplayUtils.getScreenWidth(context)) {
                                Matrix matrix = new Matrix();
                                // Wide photos are scaled down to screen width with the aspect
                                // ratio kept: a 4000 px wide image on a 1080 px screen gives sc =
                                // 0.27, and the result is 1080 px wide with its height scaled by
                                // the same factor.
                                float sc = ((float) (DisplayUtils.getScreenWidth(context))) / resizeBmp.getWidth();
                                matrix.setScale(sc, sc);
                                resizeBmp = Bitmap.createBitmap(resizeBmp, 0, 0, resizeBmp.getWidth(), resizeBmp.getHeight(), matrix, true);
                                if (listener != null) {
                                    listener.onBitmapSelected(resizeBmp, position);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onBitmapSelected(resizeBmp, position);
                                }
                            }
                            // Returning null means the gallery gets no follow-up Intent; the
                            // bitmap has already gone to the listener.
                            return null;
                        }
                    });
                    picker.start(context);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed back through getItemViewType, which maps 0 to 0 and 1 to 1, so type 0
        // inflates the album cell and type 1 the thumbnail cell.
        if (getItemViewType(viewType) == 0) {
            return new AlbumViewHolder(this.inflater.inflate(R.layout.editor_bg_album_item, parent, false));
        }
        return new ItemViewHolder(this.inflater.inflate(R.layout.editor_bg_item, parent, false));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    /**
     * Each folder under assets/background is a category holding a name.json and one sub-folder per
     * background, and each sub-folder is expected to hold thumb.jpg and src.jpg.
     */
    private void loadBackgrounds(List<CutItemInfo> allItems) {
        localItems.add(this.isChinese ? new CutItemInfo("相册") : new CutItemInfo("Album"));
        try {
            String[] bgs = this.context.getAssets().list("background");
            if (bgs != null) {
                for(String bg : bgs) {
                    String[] items = this.context.getAssets().list("background/" + bg);
                    if (items != null) {
                        for(String item : items) {
                            // name.json sits beside the item folders, so it is skipped as an item
                            // and read separately for the category name.
                            if (item.equals("name.json"))
                                continue;

                            String iconPath = "file:///android_asset/background/" + bg + "/" + item + "/thumb.jpg";
                            String srcPath = "background/" + bg + "/" + item + "/src.jpg";
                            // Every item in a category is given the category's localized name,
                            // read from that category's name.json.
                            String title = loadConfig("background/" + bg + "/name.json");
                            CutItemInfo itemInfo = new CutItemBasic(title);
                            // The title becomes the item folder name, and it is part of the
                            // selection and analytics key.
                            itemInfo.setTitle(item); 
                            itemInfo.setLabel(iconPath);
                            itemInfo.setDescription(srcPath);
                            localItems.add(itemInfo);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        allItems.addAll(0, localItems);
    }

    public String getSelectedKey() {
        // The key is built from iconPath plus title; an empty string is returned when nothing is
        // selected or the index is past the end of the list.
        if (selectedIndex != -1 && !allItems.isEmpty() && selectedIndex < allItems.size()) {
            return allItems.get(selectedIndex).getIconPath() + allItems.get(selectedIndex).getTitle();
        }
        return "";
    }

    /**
     * Returns null if the asset cannot be opened or decoded, and that null is what
     * onBitmapSelected then receives.
     */
    private Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        try {
            InputStream is = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The progress view shows only for backgrounds not yet marked as downloaded, but the loader
     * runs either way; Glide's disk cache keeps repeat loads cheap.
     */
    private void bindThumbState(BgListItemView itemView, final int pos, final AdapterListener listener) {
        if (AppPreferences.getInstance().isBgDownloaded(allItems.get(pos).getTitle())) {
            itemView.progressView.setVisibility(View.GONE);
        } else {
            itemView.progressView.setVisibility(View.VISIBLE);
            itemView.showProgress(pos, selectedIndex);
        }

        ThreadPool.getInstance().execute(new ThumbLoader(this, pos, listener, itemView));
    }

    public void addShopResources(List<ResourceInfo> resourceInfos) {
        Log.d("CutEditBgAdapter", "onShopResourceInfoAttached");
        // Each shop resource becomes a CutItemEmpty: the label holds the thumbnail URL, the
        // description holds the full image URL, and iconPath holds the localized name parsed from
        // the resource's JSON description.
        for (ResourceInfo resourceInfo : resourceInfos) {
            CutItemInfo info = new CutItemEmpty();
            info.setLabel(resourceInfo.getThumburl());
            info.setDescription(resourceInfo.getImgurl());

            CutItemInfo.LocalizedName name = new Gson().fromJson(resourceInfo.getDescription(), CutItemInfo.LocalizedName.class);
            info.setIconPath(isChinese ? name.getChineseName() : name.getEnglishName());

            info.setTitle(resourceInfo.getTitle());

            this.shopItems.add(info);
            // Shop items are appended after the bundled ones, so the existing positions and
            // selectedIndex stay valid.
            this.allItems.add(info);
        }

        // The listener receives the whole combined list, not only the new entries.
        if (listener != null) {
            listener.onListChanged(allItems);
        }

        notifyDataSetChanged();
    }

    private String loadConfig(String path){
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(path)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    // Lines are joined without separators, which does not matter for JSON.
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();
        CutItemInfo.LocalizedName item = gson.fromJson(stringBuilder.toString(), CutItemInfo.LocalizedName.class);
        // Returns only the name for the device's language, as decided by isChinese.
        return isChinese ? item.getChineseName() : item.getEnglishName();
     }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        BgListItemView thumbView;

        ItemViewHolder(View view) {
            super(view);
            this.thumbView = view.findViewById(R.id.cut_bg_item_view);
        }
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {

        public AlbumViewHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Shows a bucket's photos and videos as a RecyclerView grid whose cells bind and react to taps
 * differently in the SINGLE, EDIT, MULTI and DEL styles. The constructor sizes cells, copies
 * config flags and moves pinned photos to the front of the bucket list, then applyItems builds the
 * displayed list and installs a span-size lookup on the grid's layout manager. Taps and long
 * presses post EventBus events instead of calling listeners. Items marked in EDIT style live in
 * editList, which is shared by the bind code, the click handlers and removeEditedItems. It is
 * cleared by switchStyle to SINGLE and after removeEditedItems.
 */
package com.melnetor.gallery.version2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.gallery.EditController;
import com.melnetor.gallery.GalleryConfig;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.MediaTypes;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.data.VideoInfo;
import com.melnetor.gallery.helper.AlbumSizeManager;
import com.melnetor.gallery.helper.ImageLoader;
import com.melnetor.gallery.messageevent.EditStateEvent;
import com.melnetor.gallery.messageevent.EmptyStateEvent;
import com.melnetor.gallery.messageevent.PhotoClickEvent;
import com.melnetor.gallery.messageevent.SelectedPathsEvent;
import com.melnetor.gallery.messageevent.StyleChangeEvent;
import com.melnetor.gallery.stat.EventStat;
import com.melnetor.gallery.util.ViewUtil;
import com.melnetor.gallery.viewholder.AddItemHolder;
import com.melnetor.gallery.viewholder.CameraItemHolder;
import com.melnetor.gallery.viewholder.HolderFactory;
import com.melnetor.gallery.viewholder.PhotoHolder;
import com.melnetor.gallery.viewholder.PhotoItemHolder;
import com.melnetor.gallery.widget.PhotoView;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.common.utils.ToastUtil;
import com.cydelor.gallery.R;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the EditController for its holders, so the style and edit-selection queries below are
 * answered from this adapter's own state.
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EditController   {

    /**
     * Current display mode. Click handlers call getStyle() at tap time, so a style change affects
     * listeners already attached to bound cells.
     */
    private Style style = Style.SINGLE;
    /**
     * Items marked in EDIT style; membership is tested with equals through contains and indexOf.
     */
    private final List<PhotoInfo> editList = new ArrayList<>();
    /**
     * Posts the delayed alpha restore after a SINGLE-style tap; release() drops pending posts.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reassigned to whatever GalleryUtil.buildPhotoList returns on each applyItems call, rather
     * than filled in place.
     */
    protected ArrayList<PhotoInfo> photos = new ArrayList<>();
    /**
     * Static, so every instance shares it and each constructor overwrites it with the application
     * context.
     */
    protected static Context appContext;
    private boolean selectable = true;
    private boolean checkboxVisible = true;
    /**
     * When true and the displayed list is empty, getItemCount reports one placeholder cell.
     */
    protected boolean showEmptyItem = false;

    protected GalleryUtil.BucketInfo bucket;
    /**
     * Cell edge in pixels, passed to PhotoHolder and AddItemHolder; it stays 0 for span counts
     * other than 3 and 5 unless the config supplies a positive size.
     */
    protected int itemSize;

    private final Activity activity;
    private final DecimalFormat timeFormat = new DecimalFormat("00");
    private GalleryConfig config = null;
    private final boolean showAll;
    private final int spanCount;

    private final RecyclerView recyclerView;

    /**
     * Pinned photos are prepended before applyItems runs, so they appear in the first built list.
     */
    public GalleryAdapter(Style style, Activity activity, GalleryUtil.BucketInfo bucket, RecyclerView recyclerView, GalleryConfig config, boolean showAll, int spanCount) {
        this.style = style;
        this.activity = activity;
        appContext = activity.getApplicationContext();
        this.photos.clear();

        this.bucket = bucket;
        this.config = config;
        this.showAll = showAll;

        this.spanCount = spanCount;
        this.recyclerView = recyclerView;

        // Three columns share the screen width minus 12dp. For example, a 1080px-wide screen at
        // density 3 gives (1080 - 36) / 3 = 348px per cell. Five columns use a fixed 70dp.
        if (spanCount == 3) {
            this.itemSize = (DensityUtil.getScreenWidth(appContext) - DensityUtil.dp2px(appContext, 12)) / spanCount;
        } else if (spanCount == 5) {
            this.itemSize = DensityUtil.dp2px(appContext, 70);
        }
        // With a null config the defaults above are kept: selectable, checkbox visible, no empty
        // item.
        if (null != this.config) {
            this.selectable = this.config.selectable;
            setCheckboxVisible(this.config.checkboxVisible);
            this.setHeaderEnabled(this.config.headerEnabled);
            this.showEmptyItem = this.config.showEmptyItem;
            // A positive config size overrides the span-based size computed above.
            if (this.config.itemSize > 0){
                this.itemSize = config.itemSize;
            }
        }

        prependPinnedPhotos();
        applyItems(bucket.photos);
    }

    public void setHeaderEnabled(boolean headerEnabled) {
    }

    /**
     * Collects the photos of pinned items of type 1, only when pinnedEnabled is set, and flags
     * each as pinned so bindPhotoHolder shows its indicator.
     */
    private void prependPinnedPhotos() {
        List<PhotoInfo> pinned = new ArrayList<>();
        if (null != config) {
            List<PinnedItem> pinnedItems = config.pinnedPhotos;
            // pinnedEnabled is checked per item; when it is false the list stays empty, and the
            // bucket list is left unchanged apart from the no-op removeAll.
            for (PinnedItem item : pinnedItems) {
                if (config.pinnedEnabled) {
                    if (item.getType() == 1) {
                        PhotoInfo photo = item.getPhoto();
                        if (null != photo) {
                            photo.pinned = true;
                            pinned.add(photo);
                        }
                    }
                }
            }
        }

        if (null != bucket && null != bucket.photos) {
            // This inserts into the bucket's own list; pinned items already in it are removed
            // first so each appears once.
            bucket.photos.removeAll(pinned);
            // Inserting at index 0 keeps the pinned items in their configured order ahead of the
            // other photos.
            bucket.photos.addAll(0, pinned);
        }
    }

    /**
     * Returns null rather than an empty list when there are no items, and removeEditedItems checks
     * for null before posting.
     */
    private List<String> collectPaths(List<PhotoInfo> infoList) {
        List<String> list = new ArrayList<>();
        for (PhotoInfo info : infoList) {
            list.add(info.path);
        }
        if (list.isEmpty()) {
            return null;
        }
        return list;
    }

    @Override
    public boolean isSingleStyle() {
        return style == Style.SINGLE;
    }

    @Override
    public void addEditItem(PhotoInfo info) {
        // No duplicate check here; the callers in this adapter test isEditItem before adding.
        editList.add(info);
    }

    @Override
    public void removeEditItem(PhotoInfo info) {
        // remove(Object) drops only the first equal entry.
        if (editList.indexOf(info) > -1) {
            editList.remove(info);
        }
    }

    @Override
    public boolean isEditItem(PhotoInfo item) {
        return editList.contains(item);
    }

    @Override
    public boolean isSelectable() { return selectable; }

    @Override
    public boolean isCheckboxVisible() { return checkboxVisible; }

    /**
     * Flips only between SINGLE and EDIT. MULTI and DEL are left as they are but still trigger a
     * full refresh. The method always returns true.
     */
    @Override
    public boolean toggleEditMode() {
        if (isSingleStyle()) {
            // single to edit
            style = Style.EDIT;
        } else if (style == Style.EDIT) {
            // edit to single
            style = Style.SINGLE;
        }
        refreshLayout();
        return true;
    }

    @Override
    public List<PhotoInfo> getEditList() {
        return editList;
    }

    @Override
    public int getItemCount() {
        // One placeholder cell lets the grid show a blank cell instead of nothing when the bucket
        // is empty.
        if (showEmptyItem && photos.isEmpty()) {
            return 1;
        }
        return photos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The empty item has no photo behind it and shows as a blank photo cell.
        if (photos.isEmpty()) {
            return MediaTypes.PHOTO;
        }
        // The photo decides its own view type, which onCreateViewHolder maps to a holder kind.
        return photos.get(position).getItemType();
    }

    @Override
    public Style getStyle() {
        return style;
    }

    /**
     * Displayed items come from b.photos, with pinned photos prepended into that list first.
     */
    public void setData(List<PhotoInfo> list, GalleryUtil.BucketInfo b) {
        updateData(list, b, false, false);
    }

    /**
     * The shown items are always rebuilt from b.photos; the list argument is not consulted.
     */
    public void updateData(List<PhotoInfo> list, GalleryUtil.BucketInfo b, boolean needEditFinish, boolean needRemovePinned) {
        photos.clear();
        bucket = b;

        // removeEditedItems passes true so that pinned photos the user just removed are not put
        // back at the front.
        if (!needRemovePinned) {
            prependPinnedPhotos();
        }
        applyItems(bucket.photos);
        // The whole list is replaced, so every cell is rebound.
        notifyDataSetChanged();
    }

    /**
     * Returns false and does nothing when the style is unchanged. Entering SINGLE drops all edit
     * marks.
     */
    public boolean switchStyle(Style styleNext) {
        if (style == styleNext) {
            return false;
        }
        style = styleNext;
        if (isSingleStyle()) {
            editList.clear();
        }
        refreshLayout();
        return true;
    }

    /**
     * Asks for a new layout and rebinds all cells so they pick up the new style.
     */
    private void refreshLayout(){
        recyclerView.requestLayout();
        notifyDataSetChanged();
    }

    /**
     * In a non-SINGLE style, this posts the paths of marked items and rebuilds the bucket from the
     * unmarked, non-null photos. For example, 5 photos with 2 marked give a bucket count of 3. It
     * then calls toggleEditMode, which switches EDIT back to SINGLE.
     */
    public void removeEditedItems() {
        if (!isSingleStyle()) {
            List<String> deletedPathList = collectPaths(editList);
            // With nothing marked, no SelectedPathsEvent is posted, but the bucket is still
            // rebuilt.
            if (deletedPathList != null) {
                EventBus.getDefault().post(new SelectedPathsEvent(deletedPathList));
            }
            // Despite its name, deleteItems collects the photos that stay.
            List<PhotoInfo> deleteItems = new ArrayList<>();
            GalleryUtil.BucketInfo bucketInfo = new GalleryUtil.BucketInfo();
            bucketInfo.name = bucket.name;
            bucketInfo.coverPath = bucket.coverPath;
            bucketInfo.id = bucket.id;
            int size = bucket.photos.size();
            for (int i = 0; i < size; i++) {
                if (bucket.photos.get(i) != null && !editList.contains(bucket.photos.get(i)))
                    deleteItems.add(bucket.photos.get(i));
            }
            bucketInfo.count = deleteItems.size();
            bucketInfo.photos = deleteItems;
            updateData(deleteItems, bucketInfo,false, true);
            editList.clear();
        }
        // This runs in every style, so calling the method while in SINGLE switches to EDIT.
        toggleEditMode();
    }

    /**
     * The photo is null for the empty placeholder cell. Non-special view types go to
     * PhotoItemHolder, camera and add holders bind themselves, and only the remaining special
     * types reach the PhotoHolder path below.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PhotoInfo photo = photos.isEmpty() ? null : photos.get(position);
        final int itemViewType = getItemViewType(position);
        if (!MediaTypes.isSpecialType(itemViewType)) {
            PhotoItemHolder layeredItemHolder = (PhotoItemHolder) holder;
            layeredItemHolder.bind(photo, position);
            return;
        }

        if (holder instanceof CameraItemHolder) {
            CameraItemHolder layeredItemHolder = (CameraItemHolder) holder;
            layeredItemHolder.bind(photo, position);
            return;
        }
        if (holder instanceof AddItemHolder) {
            AddItemHolder layeredItemHolder = (AddItemHolder) holder;
            layeredItemHolder.bind(photo, position);
            return;
        }

        PhotoHolder pHolder = (PhotoHolder) holder;
        PhotoView photoView = pHolder.photoView;
        // Holders are recycled, so visibility and checkbox state from a previous photo are reset
        // before rebinding.
        photoView.setVisibility(View.VISIBLE);
        pHolder.maskView.setVisibility(View.GONE);

        ViewUtil.resetView(pHolder.checkbox);
        bindPhotoHolder(pHolder, photo);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Non-special types come from HolderFactory; type 4 inflates the camera layout, type 8 the
        // add layout, and any other special type the photo layout.
        if (!MediaTypes.isSpecialType(viewType)) {
            return HolderFactory.create(config, activity, parent, viewType);
        } else if (viewType == 4) {
            return new CameraItemHolder(LayoutInflater.from(activity).inflate(config.layout.cameraLayoutId, parent, false), activity);
        } else if (viewType == 8) {
            return new AddItemHolder(LayoutInflater.from(activity).inflate(config.layout.addLayoutId, parent, false), itemSize, activity);
        } else {
            View view = LayoutInflater.from(activity).inflate(config.layout.photoLayoutId, parent, false);
            // In five-column grids each photo cell gets a 1dp padding over a dark background.
            if (spanCount == 5) {
                int pad = DensityUtil.dp2px(activity, 1);
                RelativeLayout photoViewLayout = view.findViewById(R.id.rl_gallery_photo_view);
                photoViewLayout.setPadding(pad, pad, pad, pad);
                photoViewLayout.setBackgroundColor(Color.parseColor("#2E2E2E"));
            }
            PhotoHolder holder = new PhotoHolder(view, itemSize, activity);
            PhotoView photoView = holder.photoView;

            // The style is read only when the holder is created, so a holder keeps this deleteView
            // visibility and PhotoView type until it is created again.
            switch (getStyle()) {
                case SINGLE:
                case EDIT:
                case MULTI:
                    holder.deleteView.setVisibility(View.GONE);
                    photoView.setType(1);
                    photoView.setBoundColor(Color.parseColor("#66000000"));
                    photoView.setCheckedDrawable(activity.getResources().getDrawable(R.drawable.gallery_check));
                    break;
                case DEL:
                    photoView.setType(2);
                    holder.deleteView.setVisibility(View.VISIBLE);
                    break;
            }
            return holder;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }


    public void setCheckboxVisible(boolean visible) { this.checkboxVisible = visible; }

    public GalleryUtil.BucketInfo getBucket() { return this.bucket; }

    public GalleryUtil.BucketInfo getBucketInfo() { return this.bucket; }

    /** Same as switchStyle: false when the style is already the given one. */
    public boolean changeStyle(Style styleNext) { return switchStyle(styleNext); }

    /**
     * Clears marks and cancels any pending alpha restore.
     */
    public void release() {
        editList.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Posts whether the built list is empty before touching the layout manager. With no layout
     * manager attached yet, the span lookup is simply not installed.
     */
    protected void applyItems(List<PhotoInfo> photoList) {
        this.photos = GalleryUtil.buildPhotoList(this.config, this.activity, photoList, this.showAll);
        EventBus.getDefault().post(new EmptyStateEvent(this.photos.isEmpty()));

        final GridLayoutManager layoutManager =(GridLayoutManager) this.recyclerView.getLayoutManager();
        if (null == layoutManager) {
            return;
        }

        GalleryConfig.LayoutConfig layout = this.config.layout;

        final boolean hasHeader = layout.hasHeader != 0;
        final boolean hasFooter = layout.hasFooter != 0;

        // A header takes the full row at position 0 and shifts later positions down by one.
        // Positions past the photos are full-width footers. For example, with a header, position 3
        // asks photos.get(2) for its span size, and an empty list gives every position a span of
        // 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (hasHeader) {
                    if (position == 0) {
                        return GalleryAdapter.this.spanCount;
                    }
                    --position;
                }

                if (hasFooter && position >= photos.size()) {
                    return GalleryAdapter.this.spanCount;
                }

                return GalleryAdapter.this.photos.isEmpty() ? 1 : GalleryAdapter.this.photos.get(position).getSpanSize();
            }
        });
    }

    /**
     * Tags the view and checkbox with the photo so that async load callbacks and click listeners
     * read the item currently bound to a recycled view.
     */
    public void bindPhotoHolder(final PhotoHolder holder, final PhotoInfo photo) {

        if (null == photo) {
            return;
        }

        // show pinned indicator
        holder.pinnedText.setVisibility(photo.pinned ? View.VISIBLE : View.GONE);

        final PhotoView photoView = holder.photoView;
        photoView.setTag(R.id.data, photo);
        holder.checkbox.setTag(R.id.data, photo);

        final Style style = getStyle();
        // The decode size passed to Glide is 100px in DEL style and 120px in the others.
        final int imageSize = style == Style.DEL ? 100 : 120;

        // A video shows its icon and duration over a placeholder and stays marked loading until
        // the loader calls back; taps are ignored while it is loading.
        if (photo instanceof VideoInfo) {
            final TextView duration = holder.durationText;
            holder.videoIcon.setVisibility(View.VISIBLE);
            duration.setVisibility(View.VISIBLE);
            duration.setText(formatDuration(((VideoInfo)photo).getDuration()));
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoView.setImageResource(R.drawable.gallery_image_loding_cover);
            photo.setLoading(true);

            AlbumSizeManager.getConfig().getImageLoader().loadImage(photoView, photo, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onImageLoaded(ImageView view, PhotoInfo data, Bitmap bitmap) {
                    PhotoInfo tag = (PhotoInfo) view.getTag(R.id.data);
                    // The tag check discards results for a view that has since been rebound to a
                    // different photo.
                    if ((tag != null) && tag.equals(data)) {
                        tag.setLoading(false);
                        if (bitmap != null) {
                            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            view.setImageBitmap(bitmap);
                            tag.setLoadSuccess(true);
                        } else {
                            tag.setLoadSuccess(false);
                            // A failed thumbnail also hides the duration text.
                            duration.setVisibility(View.GONE);
                            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            view.setImageResource(R.drawable.gallery_img_picture_failed);
                        }
                    }
                }
            });
        } else {
            holder.videoIcon.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.GONE);
            try {
                // Images are never marked loading, since Glide handles their placeholder and error
                // drawables itself.
                photo.setLoading(false);
                Glide.with(this.activity).asBitmap().load(photo.path).apply(
                        new RequestOptions().centerCrop().override(imageSize, imageSize).dontAnimate()
                                .error(R.drawable.gallery_img_picture_failed)
                                .placeholder(R.drawable.gallery_image_loding_cover)
                ).into(photoView);
            } catch (NullPointerException e) {
            }
        }

        switch (style) {
            case SINGLE:
                holder.checkbox.setVisibility(isCheckboxVisible() ? View.VISIBLE : View.GONE);

                // In SINGLE style a checkbox tap posts PhotoClickEvent for a valid photo that is
                // not loading; an invalid photo shows a toast instead.
                holder.checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhotoInfo tag = (PhotoInfo) v.getTag(R.id.data);
                        if (null != tag && tag.isValid()) {
                            if (tag.isLoading()) {
                                return;
                            }
                            EventBus.getDefault().post(new PhotoClickEvent(tag));
                            if (null != GalleryAdapter.this.activity) {

                                //埋点，gallery_video or image click
                                EventStat.record(GalleryAdapter.this.activity, "gallery_item_click", "type", "expand");

                            }
                        } else {
                            ToastUtil.show(GalleryAdapter.this.activity, R.string.gallery_invalid_video_file);
                        }

                    }
                });

                photoView.setSelect(false);
                if (isSelectable()) {
                    // A long press enters edit mode, marks this photo and reports the new state.
                    // Clearing the click listener first means the release that follows the
                    // unconsumed long press is not also handled as a tap.
                    photoView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            photoView.setOnClickListener(null);
                            toggleEditMode();
                            if (!isEditItem(photo)) {
                                addEditItem(photo);
                            }
                            EventBus.getDefault().post(new EditStateEvent(isSingleStyle(), null != getEditList() && getEditList().isEmpty()));

                            return false;
                        }
                    });
                }
                break;
            case EDIT:
                // The selected look and the video duration visibility follow the photo's edit
                // mark.
                final boolean selected = isEditItem(photo);

                if (photo instanceof VideoInfo) {
                    holder.durationText.setVisibility(selected ? View.GONE : View.VISIBLE);
                }

                photoView.setSelect(selected);
                photoView.setOnLongClickListener(null);
                holder.checkbox.setVisibility(View.GONE);
                break;
            case MULTI:
                photoView.setSelect(false);

                // Disabled photos show an overlay and are dimmed to 0.4 alpha.
                holder.disabledView.setVisibility(photo.disabled ? View.VISIBLE : View.GONE);
                photoView.setAlpha(photo.disabled ? 0.4f : 1.0f);
                photoView.setOnLongClickListener(null);

                holder.checkbox.setVisibility(isCheckboxVisible() ? View.VISIBLE : View.GONE);
                holder.checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        EventBus.getDefault().post(new PhotoClickEvent(photo));
                    }
                });
                break;
            case DEL:
                holder.checkbox.setVisibility(View.GONE);
                photoView.setPath(photo.path);
                photoView.setOnLongClickListener(null);
                break;
        }

        // The style is read at tap time, not at bind time. In SINGLE, info comes from the view
        // tag, while photo is the item captured when this listener was set.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (getStyle()) {
                    case SINGLE: {
                        final PhotoInfo info = (PhotoInfo) v.getTag(R.id.data);

                        //埋点,gallery_video or image click
                        if (null != GalleryAdapter.this.activity) {
                            EventStat.record(GalleryAdapter.this.activity, "gallery_item_click", "type", "image");
                        }

                        // Images that are still loading are ignored, and invalid ones show a
                        // toast.
                        if (info.isImage()) {
                            if (info.isValid()) {
                                if (info.isLoading()) {
                                    Log.e("LayoutAdapter", "info.path=" + info.getPath() + ",isLoading=" + info.isLoading());
                                    return;
                                }
                            } else {
                                ToastUtil.show(GalleryAdapter.this.activity, R.string.gallery_invalid_video_file);
                                return;
                            }
                        } else {
                            // Videos cannot be decoded as images, so their validity flag is
                            // checked instead.
                            if (!info.isValid()) {
                                ToastUtil.show(GalleryAdapter.this.activity, R.string.gallery_invalid_file);
                                return;
                            }
                        }

                        // The 0.7 alpha is tap feedback, restored to 1.0 after 500ms through
                        // mainHandler.
                        photoView.setAlpha(0.7f);
                        // Images are reported with PhotoClickEvent, and other items with a
                        // StyleChangeEvent carrying SINGLE.
                        if (photo.isImage()) {
                            EventBus.getDefault().post(new PhotoClickEvent(photo));
                        } else {
                            EventBus.getDefault().post(new StyleChangeEvent(Style.SINGLE, photo));
                        }

                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                photoView.setAlpha(1.0f);
                            }
                        }, 500);
                        break;
                    }
                    case EDIT: {
                        // The membership test runs before the change, so a video's duration text
                        // is shown again only when its mark is removed.
                        final boolean isMarked = isEditItem(photo);
                        if (!isMarked) {
                            photoView.setSelect(true);
                            addEditItem(photo);
                        } else {
                            removeEditItem(photo);
                            photoView.setSelect(false);
                        }

                        if (photo instanceof VideoInfo) {
                            holder.durationText.setVisibility(isMarked ? View.VISIBLE : View.GONE);
                        }

                        // The second argument is true when no item remains marked.
                        EventBus.getDefault().post(new EditStateEvent(isSingleStyle(), null != getEditList() && getEditList().isEmpty()));
                        break;
                    }
                    case MULTI: {
                        EventBus.getDefault().post(new StyleChangeEvent(Style.MULTI, photo));

                        break;
                    }
                    case DEL: {
                        EventBus.getDefault().post(new StyleChangeEvent(Style.DEL, photo));
                        // DEL taps rebind the whole grid after posting the event.
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
    }

    public void reset() {
    }

    /**
     * Formats milliseconds as mm:ss, adding an hh: prefix only when there is at least one hour.
     * For example, 3725000 ms becomes 3725 s and then "01:02:05", while 90000 ms gives "01:30".
     */
    private String formatDuration(long durationMS) {
        long totalSeconds = durationMS / 1000;
        int seconds = (int) (totalSeconds % 60);
        int minutes = (int) (totalSeconds / 60 % 60);
        int hours = (int) (totalSeconds / 3600);

        String text;
        // Anything under one second is shown as "00:01" rather than "00:00".
        if (totalSeconds < 1) {
            seconds = 1;
        }
        final String secondsText = timeFormat.format((long) seconds);
        final String minutesText = timeFormat.format((long) minutes);
        text = minutesText + ":" + secondsText;

        if (hours > 0) {
            text = timeFormat.format((long) hours) + ":" + text;
        }
        return text;
    }
}

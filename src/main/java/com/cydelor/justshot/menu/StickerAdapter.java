/*
 * Backs a RecyclerView strip of sticker thumbnails: the sticker list, where position 0 may instead
 * be a clear (ashcan), one-key-download or cutout entry, is followed by footer rows.
 * getItemViewType picks a holder class per row, and StickerHolder.bind draws each sticker's
 * thumbnail, download state, selection, recommend highlight and lock, new, bgm and sound-magic
 * badges from the shared StickerCache singleton. A click passes a scene-unlock check, then
 * onStickerClick, an optional sticker unlock, then handleStatus, which either starts a download
 * through StickerListener or selects the sticker and redraws the list. Download status is a string
 * per sticker id in that cache: "0" not downloaded, "1" in progress, "2" downloaded, "3" failed.
 */
package com.cydelor.justshot.menu;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.gallery.util.ClickThrottle;
import com.cydelor.AppConfig;
import com.cydelor.advanceditor.editbase.track.EventTracker;
import com.cydelor.common.adapter.recyclerview.BaseRecyclerAdapter;
import com.cydelor.common.adapter.recyclerview.BaseViewHolder;
import com.cydelor.common.utils.NetworkUtil;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.glide.GlideImageLoader;
import com.cydelor.iaa.sdk.IaaAdHelper;
import com.cydelor.justshot.bean.SpecialSticker;
import com.cydelor.justshot.camera.CameraSettings;
import com.cydelor.justshot.manager.StickerManager;
import com.cydelor.network.UrlUtils;
import com.cydelor.onevent.OneEventLogger;
import com.cydelor.provider.AppContext;
import com.cydelor.shop.server.response.Sticker;
import com.cydelor.stickersdk.util.StorageUtil;
import com.cydelor.util.StickerAssets;
import com.cydelor.util.ToastUtil;
import com.cydelor.view.LowStorageDialog;

import java.util.ArrayList;
import java.util.List;

import sweetsnap.lite.snapchat.R;

public class StickerAdapter extends BaseRecyclerAdapter<Sticker> {
    private StickerListener listener;
    /**
     * Shared singleton holding per-id download status, the selected id, cached Sticker objects,
     * the recommend entry and the locked and bgm id sets; every holder reads and writes it.
     */
    private com.cydelor.justshot.menu.widget.StickerCache stateManager;
    /**
     * Created lazily on the first low-storage click and reused afterwards, so repeated clicks
     * never stack dialogs.
     */
    private Dialog storageDialog;
    /**
     * Number of extra rows appended after the stickers. With 10 stickers the adapter reports 15
     * rows, and positions 10 to 14 become footers that getItem maps to null.
     */
    private int footerCount = 5;
    /**
     * Scene of the current list, set by setData and overwritten by handleStatus when a downloaded
     * sticker carries its own scene id; loadThumb compares it with the cache's current scene.
     */
    private int sceneId;

    public StickerAdapter(Context context, List<Sticker> data, RecyclerView rv) {
        super(context, data, rv);
        stateManager = com.cydelor.justshot.menu.widget.StickerCache.getInstance();
    }

    /**
     * Get sticker count
     *
     * @return int
     */
    private int getStickerCount() {
        return super.getItemCount();
    }

    /**
     * True as soon as any item is flagged fake; null items are skipped.
     */
    private boolean hasFakeSticker() {
        boolean hasFakeSticker = false;
        for (int i = 0; i < items.size(); i++) {
            Sticker sticker = items.get(i);
            if (sticker != null && sticker.isFakeSticker()) {
                hasFakeSticker = true;
                break;
            }
        }
        return hasFakeSticker;
    }

    /**
     * Looks for the first sticker that is neither the one-key entry nor downloaded and reports
     * whether that one sticker is real. Later stickers are not examined. Returns false on an empty
     * list or when every item is downloaded or is the one-key entry.
     */
    private boolean hasPendingDownload() {
        boolean hasPending = false;
        for (int i = 0; i < items.size(); i++) {
            Sticker sticker = items.get(i);
            int stickerId = sticker.getRes_id();
            // -4099 marks the one-key-download entry itself, which has no download of its own.
            if (stickerId == -4099) {
                continue;
            }
            String status = stateManager.getDownloadStatus(stickerId);
            if (status != null && status.equals("2")) {
                continue;
            }
            return !sticker.isFakeSticker();
        }
        return hasPending;
    }

    /**
     * Unlike hasPendingDownload, scans the whole list and reports true if any non-one-key sticker
     * has no status yet, "0" or "3", i.e. something a one-key download could still fetch.
     */
    private boolean hasDownloadableSticker() {
        boolean hasDownloadable = false;
        for (int i = 0; i < items.size(); i++) {
            Sticker sticker = items.get(i);
            int stickerId = sticker.getRes_id();
            if (stickerId == -4099) {
                continue;
            }
            String status = stateManager.getDownloadStatus(stickerId);
            if (status == null || status.equals("0") || status.equals("3")) {
                hasDownloadable = true;
                break;
            }
        }
        return hasDownloadable;
    }

    @Override
    public Sticker getItem(int position) {
        // Rows past the real stickers are footers and carry no data, so the base list is never
        // read there.
        if (footerCount != 0 && position >= getStickerCount()) {
            return null;
        }
        return super.getItem(position);
    }

    public int getSceneId() {
        return sceneId;
    }

    /**
     * Set data.
     *
     * @param data the data
     */
    public void setData(List<Sticker> data, int sceneId) {
        // A null list is ignored and the current items and scene id stay as they were.
        if (data != null) {
            if (items == null) {
                items = new ArrayList<>();
            }

            // Clears in place instead of replacing the list, so the same list object stays in use.
            items.clear();
            items.addAll(data);
            this.sceneId = sceneId;
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the listener.
     *
     * @param listener the listener
     */
    public StickerAdapter setListener(StickerListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        // The footer rows are counted as adapter rows, so the RecyclerView lays them out after the
        // last sticker.
        return getStickerCount() + footerCount;
    }

    @Override
    protected void onHolderRecycled(BaseViewHolder h) {
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is checked for the special ids; a sticker with one of these ids anywhere
        // else is shown as an ordinary sticker.
        if (position == 0 && getStickerCount() > 0) {
            Sticker sticker = getItem(position);
            if (sticker != null && sticker.getRes_id() == -4097) {
                return 4; // ashcan
            } else if (sticker != null && sticker.getRes_id() == -4099) {
                return 3; // one-key download
            } else if (sticker != null && sticker.getRes_id() == -4100) {
                return 5; // cutout
            }
        }
        // With footerCount 0 every position is a sticker; otherwise positions at or past the
        // sticker count are footers.
        if (footerCount == 0 || position < getStickerCount()) {
            return 1; // sticker
        } else {
            return 2; // footer
        }
    }

    @Override
    public BaseViewHolder onCreateHolder(Context ctx, int viewType) {
        // for sticker footer.
        if (viewType == 2) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.sticker_footer_view, recyclerView, false);
            return new FooterHolder(view);
        }

        View view = LayoutInflater.from(ctx).inflate(R.layout.item_sticker_layout, recyclerView, false);
        // Every non-footer cell is a square one sixth of the screen wide, so six cells span the
        // screen width, e.g. 180 by 180 px on a 1080 px screen.
        view.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.getInstance().screenWidth / 6, AppConfig.getInstance().screenWidth / 6));
        // OneKey, Cutout and Ashcan holders all extend StickerHolder, reusing its views and Glide
        // loading but replacing bind.
        if (viewType == 3) { // one-key holder
            return new OneKeyHolder(view);
        } else if (viewType == 4) { // ashcan
            return new AshcanHolder(view);
        } else if (viewType == 5) { // cutout
            return new CutoutHolder(view);
        } else {
            return new StickerHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Gives every StickerHolder, including the special subclasses, a reference to this adapter
        // before super.onBindViewHolder runs, so click handlers can read getSceneId and call
        // notifyDataSetChanged through it.
        if (holder instanceof StickerHolder) {
            ((StickerHolder) holder).setAdapter(this);
        }
        super.onBindViewHolder(holder, position);
    }

    /**
     * Callbacks the host supplies through setListener; every call site checks for null, so without
     * a listener clicks update local state but start no download, selection or unlock.
     */
    public interface StickerListener {
        /**
         * needUnlock is true only when handleStatus was reached through the free-unlock path in
         * onStickerClick.
         */
        void onDownloadRequest(Sticker sticker, boolean needUnlock); // 完整下载逻辑

        void onOneKeyDownload(int stickerId); // 目前给一键下载使用

        void onStickerSelected(Sticker sticker, int stickerId);

        void onClearClick();

        void onCutoutClick();

        /**
         * The callback passed here runs unlockAndDownload for the clicked sticker; if it is never
         * invoked the click has no further effect.
         */
        void requestUnlock(UnlockCallback callback);
    }

    public interface UnlockCallback {
        void onUnlockGranted();
    }

    /**
     * The footer holder.
     */
    static class FooterHolder extends BaseViewHolder<Sticker> {
        public FooterHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void refresh(int position) {
        }

        @Override
        public void bind(int position, Sticker data, int selectId) {
        }
    }

    /**
     * The type Sticker holder.
     */
    public class StickerHolder extends BaseViewHolder<Sticker> {
        private StickerAdapter owner;

        /**
         * The Sticker image.
         */
        protected ImageView stickerImage;
        /**
         * The Pressed image.
         */
        protected ImageView pressedImage;
        /**
         * The Download progress layout.
         */
        protected RelativeLayout downloadLayout;
        /**
         * The Cloud icon.
         */
        protected ImageView cloudIcon;
        /**
         * The New icon.
         */
        protected ImageView newIcon;
        /**
         * The Lock icon.
         */
        protected ImageView lockIcon;
        /**
         * The Bgm icon.
         */
        protected ImageView bgmIcon;

        /**
         * The sound magic icon
         */
        protected ImageView soundMagicIcon;

        /**
         * Instantiates a new Sticker holder.
         *
         * @param itemView the item view
         */
        public StickerHolder(View itemView) {
            // Inner size math, e.g. screen width 1080 px and density 3: cell 180 px, thumbnail 180
            // - 54 = 126 px, pressed frame 180 - 30 = 150 px, so the frame shows a 12 px ring
            // around the thumbnail on each side.
            super(itemView);
            stickerImage = itemView.findViewById(R.id.iv_sticker);
            pressedImage = itemView.findViewById(R.id.iv_sticker_pressed);
            cloudIcon = itemView.findViewById(R.id.iv_yun);
            newIcon = itemView.findViewById(R.id.iv_sticker_new);
            downloadLayout = itemView.findViewById(R.id.pb_download);
            lockIcon = itemView.findViewById(R.id.iv_lock);
            bgmIcon = itemView.findViewById(R.id.iv_bgm);
            soundMagicIcon = itemView.findViewById(R.id.iv_sound_magic);
            ProgressBar progressBar = itemView.findViewById(R.id.sticker_progress);
            int stickerItemWidth = (AppConfig.getInstance().screenWidth / 6);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) stickerImage.getLayoutParams();
            lp.width = stickerItemWidth - DensityUtil.dp2px(getContext(), 18f);
            lp.height = stickerItemWidth - DensityUtil.dp2px(getContext(), 18f);
            stickerImage.setLayoutParams(lp);

            RelativeLayout.LayoutParams pressedLp = (RelativeLayout.LayoutParams) pressedImage.getLayoutParams();
            pressedLp.width = stickerItemWidth - DensityUtil.dp2px(getContext(), 10f);
            pressedLp.height = stickerItemWidth - DensityUtil.dp2px(getContext(), 10f);
            pressedImage.setLayoutParams(pressedLp);
        }

        public void setAdapter(StickerAdapter owner) {
            this.owner = owner;
        }

        @Override
        public void refresh(int position) {
            // Clears any leftover progress indicator before the row is bound again.
            downloadLayout.setVisibility(View.GONE);
        }

        @Override
        public void bind(int position, Sticker data, int selectId) {
            if (data == null) {
                return;
            }
            // Fake stickers get a placeholder thumbnail and a download cloud, and a click on them
            // only shows the network-error toast once the scene is unlocked.
            if (data.isFakeSticker()) {
                stickerImage.setImageResource(R.drawable.default_big);
                pressedImage.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.INVISIBLE);
                cloudIcon.setVisibility(View.VISIBLE);
                cloudIcon.setImageResource(R.drawable.download);
                lockIcon.setVisibility(View.GONE);
                newIcon.setVisibility(View.GONE);
                bgmIcon.setVisibility(View.GONE);
                soundMagicIcon.setVisibility(View.GONE);

                // Sticker item listener.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Scene id falls back from the sticker's own value to the owner adapter's,
                        // then to the enclosing adapter's field.
                        String sceneId = data.getScene_id();
                        if (sceneId == null) {
                            if (owner != null) {
                                sceneId = String.valueOf(owner.getSceneId());
                            } else {
                                sceneId = String.valueOf(StickerAdapter.this.sceneId);
                            }
                        }
                        if (!com.cydelor.justshot.menu.widget.SceneUnlockManager.INSTANCE.isSceneUnlocked(String.valueOf(sceneId))) {
                            return;
                        }
                        ToastUtil.show(getContext(), R.string.common_network_error);
                    }
                });
                // Resets the fake sticker's status to "0" on every bind so it is treated as not
                // downloaded.
                stateManager.setDownloadStatus(data.getRes_id(), "0");
                return;
            } else {
                // Caches the first Sticker object seen for each id; later binds with the same id
                // keep the cached one.
                if (stateManager.getSticker(data.getRes_id()) == null) {
                    stateManager.putSticker(data.getRes_id(), data);
                }
            }
            if (data.getRes_thumb() != null) {
                // Thumbnails starting with "http" are remote unless the id is built in, in which
                // case the bundled asset thumbnail is used instead; anything else is a path
                // relative to the app's assets.
                boolean isFromNet = data.getRes_thumb().startsWith("http");
                stickerImage.setTag(R.id.extra_tag_sticker, data.getRes_thumb());
                String resThumb = data.getRes_thumb();
                if (isFromNet) {
                    int resId = data.getRes_id();
                    String thumb;
                    if (StickerAssets.isBuiltIn(resId)) {
                        thumb = "file:///android_asset/sticker/" + resId + ".bundle/" + resId
                                + "_thumb.png";
                    } else {
                        thumb = UrlUtils.resolveUrl(StickerAdapter.this.context, resThumb);
                    }
                    loadThumb(thumb);
                } else {
                    String absolute = "file:///android_asset/" + data.getRes_thumb();
                    loadThumbNoCache(absolute);
                }
            } else {
                downloadLayout.setVisibility(View.INVISIBLE);
                cloudIcon.setVisibility(View.INVISIBLE);
            }

            // String form of the id, used for lookups in the locked and bgm id sets and the unlock
            // manager, which are keyed by strings.
            String stickerId = String.valueOf(data.getRes_id());
            // Sticker item listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sceneId = data.getScene_id();
                    if (sceneId == null) {
                        if (owner != null) {
                            sceneId = String.valueOf(owner.getSceneId());
                        } else {
                            sceneId = String.valueOf(StickerAdapter.this.sceneId);
                        }
                    }
                    if (!com.cydelor.justshot.menu.widget.SceneUnlockManager.INSTANCE.isSceneUnlocked(sceneId)) {
                        return;
                    }
                    // 过滤掉当前已经选中的
                    int itemStickerId = data.getRes_id();
                    // Clicking the sticker that is already selected does nothing.
                    if (stateManager.selectedId == itemStickerId) {
                        return;
                    }
                    onStickerClick(data);
                }
            });

            // Exam if it has been downloaded.
            String status = stateManager.getDownloadStatus(data.getRes_id());

            // Null or "0" shows the download cloud; "3" shows the failed cloud; "1" shows the
            // progress layout; any other value, such as "2", hides both.
            if (status != null && !status.equals("0")) {
                if (!TextUtils.isEmpty(status) && status.equals("3")) {
                    downloadLayout.setVisibility(View.INVISIBLE);
                    cloudIcon.setVisibility(View.VISIBLE);
                    cloudIcon.setImageResource(R.drawable.download_failed);
                } else if (!TextUtils.isEmpty(status) && status.equals("1")) {
                    downloadLayout.setVisibility(View.VISIBLE);
                    cloudIcon.setVisibility(View.GONE);
                } else {
                    downloadLayout.setVisibility(View.INVISIBLE);
                    cloudIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                downloadLayout.setVisibility(View.INVISIBLE);
                cloudIcon.setVisibility(View.VISIBLE);
                cloudIcon.setImageResource(R.drawable.download);
            }

            // The selected sticker is pushed to StickerManager on each bind and its new flag is
            // cleared, so the new badge code further down hides the badge for it.
            if (stateManager.selectedId == data.getRes_id()) {
                StickerManager.getInstance().setSticker(data);
                pressedImage.setVisibility(View.VISIBLE);
                pressedImage.clearAnimation();
                CameraSettings.clearNewFlag("sticker_new_icon_",
                        data.getRes_id());
                Log.d("SceneAdapter",
                        "WTF bindData 选中 line:424 mBeanUtil.mSelectId == mItem.getRes_id():"
                                + data.getRes_id());
            } else {
                pressedImage.setVisibility(View.GONE);
            }
            SpecialSticker recommendSticker = stateManager.getSpecialSticker("recommend");
            // The recommend highlight is applied after the selection check and can turn the
            // pressed frame on again with a pulsing alpha animation, even for a sticker that is
            // not selected.
            if (recommendSticker != null
                    && recommendSticker.matchesStickerId(data.getRes_id())
                    && recommendSticker.matchesSceneId(getSceneId())
                    && recommendSticker.isValid()) {
                Log.d("SceneAdapter", "WTF bindData 选中 line:434 ");
                pressedImage.setVisibility(View.VISIBLE);
                pressedImage.setAnimation(AnimationUtils.loadAnimation(StickerAdapter.this.context, R.anim.recommend_sticker_alpha));
            }
            boolean isVip = AppConfig.getInstance().isVip();
            // VIP users never see the lock. Others see it only when the sticker needs locking, its
            // id is in the cache's locked set and it has not been unlocked.
            if (!isVip) {
                if (data.isNeedLockSticker()
                        && stateManager.lockedStickerIds.contains(stickerId)
                        && !com.cydelor.justshot.menu.widget.StickerUnlockManager.INSTANCE.isStickerUnlocked(stickerId)) {
                    lockIcon.setVisibility(View.VISIBLE);
                } else {
                    lockIcon.setVisibility(View.GONE);
                }
            } else {
                lockIcon.setVisibility(View.GONE);
            }
            if (data.getIs_new() > 0 && CameraSettings.isNewFlagSet("sticker_new_icon_",
                    data.getRes_id())) {
                newIcon.setVisibility(View.VISIBLE);
            } else {
                newIcon.setVisibility(View.GONE);
            }
            //Show bgm icon if needed.
            if (data.getBgm_type() == 1 || stateManager.bgmStickerIds.contains(stickerId)) {
                bgmIcon.setVisibility(View.VISIBLE);
            } else {
                bgmIcon.setVisibility(View.GONE);
            }
            //Show sound magic icon.
            if (data.getMagic_type() == 1) {
                soundMagicIcon.setVisibility(View.VISIBLE);
            } else {
                soundMagicIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Statuses "0" and "3" try to start a download, "2" selects the sticker, and any other
         * value, such as "1" while a download runs, is ignored. A non-null status is required.
         */
        private void handleStatus(Sticker sticker, String status, boolean unlockedNow) {
            if (status.equals("0") || status.equals("3")) { // 没下载，或者下载失败，还没下载
                if (!NetworkUtil.isNetworkAvailable(StickerAdapter.this.context)) {
                    ToastUtil.show(StickerAdapter.this.context, R.string.common_network_error);
                    return;
                }

                // A download is refused and the low-storage dialog shown when StorageUtil reports
                // less than 10 available.
                if (StorageUtil.getAvailableSpace() < 10) {
                    if (storageDialog == null) {
                        storageDialog = new LowStorageDialog(StickerAdapter.this.context);
                    }

                    if (!storageDialog.isShowing()) {
                        storageDialog.show();
                    }
                    return;
                }
                startDownload(sticker, unlockedNow);
            } else if (status.equals("2")) { // 已经下载
                if (unlockedNow) {
                    // The free-unlock allowance is used up only once the unlocked sticker is
                    // actually applied.
                    AppConfig.getInstance().consumeFreeUnlock();
                }
                stateManager.selectedId = sticker.getRes_id();
                cloudIcon.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                pressedImage.setVisibility(View.VISIBLE);
                pressedImage.clearAnimation();
                Log.d("SceneAdapter",
                        "WTF bindData 选中 line:434 status.equals(StickerBeanUtil.DOWNLOADED):"
                                + sticker.getRes_id());
                if (listener != null) {
                    listener.onStickerSelected(sticker, sticker.getRes_id());
                }
                if (sticker.getScene_id() != null) {
                    // The scene id string must parse as an int here.
                    sceneId = Integer.parseInt(sticker.getScene_id());
                }
                // Redraws every row so the previously selected sticker loses its pressed frame,
                // since bind draws it from stateManager.selectedId.
                if (owner != null) {
                    owner.notifyDataSetChanged();
                } else {
                    notifyDataSetChanged();
                }
            }
        }

        private void onStickerClick(Sticker sticker) {
            String stickerId = String.valueOf(sticker.getRes_id());
            EventTracker.logEvent(getContext(), "editpage_resource_click", "sticker", "sticker", sticker.getRes_id() + "");
            trackStickerClick(sticker);
            if (newIcon.getVisibility() == View.VISIBLE) {
                newIcon.setVisibility(View.GONE);
                CameraSettings.clearNewFlag("sticker_new_icon_",
                        sticker.getRes_id());
            }

            Integer stickerIdKey = sticker.getRes_id();
            String status = stateManager.getDownloadStatus(stickerIdKey);
            // A sticker never seen before counts as not downloaded, and that status is stored in
            // the shared cache.
            if (status == null) {
                stateManager.setDownloadStatus(stickerIdKey, "0");
                status = "0";
            }
            SpecialSticker recommendSticker = stateManager.getSpecialSticker("recommend");
            // Drops the recommend entry once its message is missing or disabled, so later binds
            // stop highlighting it.
            if (recommendSticker != null && (recommendSticker.getStickerMessage() == null || !recommendSticker.getStickerMessage().isEnable())) {
                stateManager.setSpecialSticker(null, "recommend");
                pressedImage.setVisibility(View.GONE);
                pressedImage.clearAnimation();
            }
            // The pressed frame is hidden on every click; handleStatus shows it again only when
            // the sticker gets selected.
            pressedImage.setVisibility(View.GONE);
            pressedImage.clearAnimation();

            if (sticker.isNeedLockSticker()) {
                com.cydelor.justshot.menu.widget.StickerUnlockManager unlockManager =
                        com.cydelor.justshot.menu.widget.StickerUnlockManager.INSTANCE;
                if (!unlockManager.isStickerUnlocked(stickerId)) {
                    // With a free unlock available the sticker is unlocked at once, with clicks
                    // throttled to one per 300 ms; otherwise the host is asked to grant the unlock
                    // through the callback.
                    if (AppConfig.getInstance().canUnlockForFree()) {
                        if (ClickThrottle.isClickAllowed(300L)) {
                            unlockManager.unlockSticker(stickerId);
                            handleStatus(sticker, status, true);
                        }
                    } else if (listener != null) {
                        // Final copies for the lambda. The status captured at click time is what
                        // the callback later passes to handleStatus; it is not read again.
                        final String sticker_id = stickerId;
                        final String status_copy = status;
                        listener.requestUnlock(() -> unlockAndDownload(sticker_id, sticker, status_copy));
                    }
                } else {
                    handleStatus(sticker, status, false);
                }
            } else {
                handleStatus(sticker, status, false);
            }
        }

        /**
         * Switches the row to its progress state before notifying the listener, so the cell shows
         * progress at once.
         */
        private void startDownload(Sticker sticker, boolean unlockedNow) {
            cloudIcon.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            if (StickerAdapter.this.context != null && sticker != null) {
                // Event label is scene id, underscore, sticker id, e.g. "12_345".
                String stickerId = sticker.scene_id + "_" + sticker.getRes_id();
                OneEventLogger.onEvent(AppContext.getContext(), "camera_sticker_download",
                        "sticker", stickerId);
            }
            if (listener != null) {
                listener.onDownloadRequest(sticker, unlockedNow);
            }
        }

        /**
         * Runs when the host grants an unlock. It is throttled like the free path and passes
         * unlockedNow as false, so the free-unlock allowance is left untouched.
         */
        private void unlockAndDownload(final String sticker_id, final Sticker sticker, final String status) {
            if (ClickThrottle.isClickAllowed(300L)) {
                com.cydelor.justshot.menu.widget.StickerUnlockManager.INSTANCE.unlockSticker(sticker_id);
                DensityUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleStatus(sticker, status, false);
                    }
                });
            }
        }

        /**
         * Loads the thumbnail into the sticker image.
         */
        protected <Res> void loadThumb(Res resource) {
            // Thumbnails for the cache's current scene load at high priority and those of other
            // scenes at low priority.
            GlideImageLoader.with(StickerAdapter.this.context)
                    .load(resource)
                    .apply((new RequestOptions()
                            .placeholder(R.drawable.default_big)
                            .priority(stateManager.currentSceneId == sceneId ? Priority.HIGH : Priority.LOW)
                    ).centerCrop())
                    .into(stickerImage);
        }

        /**
         * Loads the thumbnail into the sticker image without disk caching.
         */
        protected <Res> void loadThumbNoCache(Res resource) {
            // Used for thumbnails read from the app's assets, which skip Glide's disk cache.
            GlideImageLoader.with(StickerAdapter.this.context)
                    .load(resource)
                    .apply((new RequestOptions()
                            .placeholder(R.drawable.default_big)
                            .priority(stateManager.currentSceneId == sceneId ? Priority.HIGH : Priority.LOW)
                    ).centerCrop())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(stickerImage);
        }
    }

    /**
     * One-key entry: its icon turns enabled or disabled depending on whether a real sticker still
     * waits for download.
     */
    class OneKeyHolder extends AshcanHolder {

        public OneKeyHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void refresh(int position) {
            super.refresh(position);
        }

        @Override
        public void bind(int position, final Sticker sticker, int selectId) {
            hideOverlays();
            // Computed at bind time and captured by the click handler, so the click uses the value
            // from the last bind.
            final boolean hasPending = hasPendingDownload();
            loadThumb(getOneKeyIcon(hasPending));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fake one-key entry or any fake sticker in the list only shows the
                    // network-error toast.
                    if ("fake_one_key_download".equals(sticker.getRes_thumb()) || hasFakeSticker()) {
                        ToastUtil.show(StickerAdapter.this.context, R.string.common_network_error);
                    } else {
                        // Both checks must pass: the bind-time pending flag and a fresh scan for
                        // stickers with no status yet, "0" or "3".
                        if (hasPending && hasDownloadableSticker()) {
                            if (listener != null) {
                                listener.onOneKeyDownload(sticker.getRes_id());
                            }
                        }
                    }
                }
            });
        }

        private int getOneKeyIcon(boolean canDownload) {
            if (canDownload) {
                return R.drawable.sticker_page_onekey_download;
            } else {
                return R.drawable.sticker_page_onekey_download_disable;
            }
        }
    }

    /**
     * Cutout entry: fixed icon and accessibility label, plus the same new-badge rule as ordinary
     * stickers.
     */
    class CutoutHolder extends AshcanHolder {
        public CutoutHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position, final Sticker sticker, int selectId) {
            hideOverlays();
            loadThumb(R.drawable.icon_sticker_cutout);
            stickerImage.setContentDescription(StickerAdapter.this.context.getString(R.string.str_home_cutout));
            if (sticker.getIs_new() > 0 && CameraSettings.isNewFlagSet("sticker_new_icon_",
                    sticker.getRes_id())) {
                newIcon.setVisibility(View.VISIBLE);
            } else {
                newIcon.setVisibility(View.GONE);
            }
            // Sticker item listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the new flag on the first click so later binds hide the badge.
                    if (newIcon.getVisibility() == View.VISIBLE) {
                        newIcon.setVisibility(View.GONE);
                        CameraSettings.clearNewFlag("sticker_new_icon_",
                                sticker.getRes_id());
                    }
                    if (listener != null) {
                        listener.onCutoutClick();
                    }
                }
            });
        }
    }

    /**
     * Clear entry and base of the other special holders: it replaces sticker binding with a fixed
     * icon whose click calls onClearClick.
     */
    class AshcanHolder extends StickerHolder {
        public AshcanHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void refresh(int position) {
            super.refresh(position);
        }

        @Override
        public void bind(int position, Sticker data, int selectId) {
            hideOverlays();
            loadThumb(R.drawable.sticker_page_ashcan);
            // Sticker item listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClearClick();
                    }
                }
            });
        }

        /**
         * Hides only the pressed, cloud and progress views; the lock, new, bgm and sound-magic
         * icons are not changed here.
         */
        protected void hideOverlays() {
            pressedImage.setVisibility(View.GONE);
            cloudIcon.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the click under scene id and sticker id, e.g. "150_345" when the sticker has no scene
     * id, or "null" for a null sticker, to two events, then records a resource click with
     * IaaAdHelper.
     */
    private void trackStickerClick(Sticker sticker) {
        String sceneId = null;
        if (sticker != null) {
            sceneId = sticker.scene_id;
            if (sceneId == null) {
                sceneId = String.valueOf(150);
            }
            sceneId = sceneId + "_" + sticker.getRes_id();
        } else {
            sceneId = "null";
        }

        OneEventLogger.onEvent(AppContext.getContext(),
                "camera_sticker_detail_click", "sticker", sceneId);
        OneEventLogger.onEvent(AppContext.getContext(),
                "home_makevideo_click", "sticker", sceneId);
        IaaAdHelper.trackResourceClick();
    }
}

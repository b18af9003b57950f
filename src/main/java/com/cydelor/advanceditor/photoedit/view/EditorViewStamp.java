/*
 * Runs the sticker (stamp) panel of the photo editor. It builds a horizontal category strip from
 * local categories plus cloud categories loaded through the shop presenter. Picking a category
 * opens a three-column grid of its stamps, downloading the category first when its local files are
 * invalid, and tapping a stamp adds it to the StampEngine canvas. A list of used stamp names of
 * the form "category/position" is kept in step with sticker layer callbacks; it drives the
 * subscribe banner, the events reported on confirm, and the count of shop-type-3 categories passed
 * to the unlock prompt. currentRoot and mSelectedIndex tie download results, shop list updates and
 * EventBus resource events back to the category the user picked last.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.cydelor.advanceditor.editbase.AdvanceEditor;
import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.base.ItemClickListener;
import com.cydelor.advanceditor.editbase.base.ParticleCallback;
import com.cydelor.advanceditor.editbase.base.ResourceDownloadListener;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceCounter;
import com.cydelor.advanceditor.editbase.engine.EditorEngine;
import com.cydelor.advanceditor.editbase.onevent.EventReporter;
import com.cydelor.advanceditor.editbase.shop.core.ShopCore;
import com.cydelor.advanceditor.editbase.shop.mvp.model.ResourceStatusHelper;
import com.cydelor.advanceditor.editbase.shop.mvp.model.ShopResourceModel;
import com.cydelor.advanceditor.editbase.shop.mvp.model.info.ShopResourcePackageV2;
import com.cydelor.advanceditor.editbase.shop.mvp.presenter.ShopPresenter;
import com.cydelor.advanceditor.editbase.shop.mvp.view.ShopResourceView;
import com.cydelor.advanceditor.editbase.shop.stamp.StampShopManager;
import com.cydelor.advanceditor.editbase.stamp.Stamp;
import com.cydelor.advanceditor.editbase.stamp.StampCategory;
import com.cydelor.advanceditor.editbase.stamp.StampCategoryFactory;
import com.cydelor.advanceditor.editbase.stamp.TimeStamp;
import com.cydelor.advanceditor.editbase.stamp.TimeStampCategory;
import com.cydelor.advanceditor.editbase.track.EventTracker;
import com.cydelor.advanceditor.editbase.util.CategoryUtils;
import com.cydelor.advanceditor.editbase.util.LogUtils;
import com.cydelor.advanceditor.editbase.util.NetworkUtils;
import com.cydelor.advanceditor.editbase.util.PrefUtils;
import com.cydelor.advanceditor.editbase.util.SpUtils;
import com.cydelor.advanceditor.editbase.util.ToastUtils;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.stamp.StampCategoryAdapter;
import com.cydelor.advanceditor.photoedit.stamp.StampListAdapter;
import com.cydelor.advanceditor.photoedit.stamp.course.StampCourseDialog;
import com.cydelor.advanceditor.photoedit.stamp.engine.StampEngine;
import com.cydelor.advanceditor.photoedit.stamp.eraser.StampEraserView;
import com.cydelor.advanceditor.photoedit.widget.stickenhance.StickerHelper;
import com.cydelor.advanceditor.photoedit.widget.stickenhance.StickerItem;
import com.cydelor.advanceditor.photoedit.widget.stickenhance.StickerLayer;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.plugin.clean.TaskExecutor;
import com.cydelor.mediabridgelib.util.CommonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click target for the stamp grid adapter, for the store entry and eraser guide
 * views, and as the ShopResourceView that the presenter calls back with shop package lists.
 */
public class EditorViewStamp extends PhotoEditorViewBase implements
        StampListAdapter.OnStampClickListener, View.OnClickListener, ShopResourceView {

    /**
     * Adapter for the category strip, created in initCategoryList during setup; several methods
     * still check it for null before use.
     */
    private StampCategoryAdapter categoryAdapter = null;

    /**
     * Badge on the store entry, shown while the stored new-tag flag is true and hidden for good on
     * the first store tap.
     */
    private ImageView newIcon;

    // engine
    private StampEngine stampEngine;
    /**
     * Builds StickerItem objects for time stamps and prepares them at render size; it is released
     * and set to null in onDestroyView.
     */
    private StickerHelper stickerHelper;

    /**
     * Last category passed to selectCategory. clearSelection does not reset it, so onStampClick
     * can still build the stamp name after the grid closes.
     */
    private StampCategory selectedCategory = null;
    /**
     * Overlay holding the stamp grid and loading animation, laid out above the bottom bar and
     * shown only while a category is open.
     */
    private View stampPanel = null;
    private RecyclerView stampList = null;
    /**
     * Loading animation shown in place of the grid while a category download runs.
     */
    private LottieAnimationView loadingView = null;

    //用来区分更新过程中的分类
    // 多次点击后选中分类
    private String currentRoot = "";

    /**
     * Horizontal category strip inside contentView.
     */
    private RecyclerView mCategoryList = null;
    /**
     * Reported as the "_ice_" parameter in sticker events; it stays null unless setFromActivity is
     * called.
     */
    private String fromActivity;     // 从那个Activity进入贴纸
    /**
     * Adapter position of the open category, or -1 when the grid is closed. onShopResourceLoaded
     * shifts it when shop categories are added.
     */
    private int mSelectedIndex = -1; //当前选中的分类
    /**
     * Position of the last category whose grid was actually filled. onConfirm reads it to report
     * the apply event, then resets it to -1.
     */
    private int mApplyIndex = -1;

    /**
     * Resource id mapped to whether that category's files are present. Shop entries start false
     * and flip to true after a successful download; the adapter receives this map with each
     * category update.
     */
    private Map<Integer, Boolean> resourceStates = new HashMap<>();
    /**
     * Store entry; setResourceListener shows it only when the listener grants permission 3.
     */
    private View mStoreView = null;

    /**
     * Loads shop packages for business 7 and calls back onShopResourceLoaded on this view, which
     * attaches itself during setup.
     */
    private ShopPresenter shopPresenter = null;
    private StampEraserView eraserView = null;
    /**
     * Kept so onPause and onHide can pause or close a course dialog that is still showing.
     */
    private StampCourseDialog courseDialog = null;
    /**
     * Subscribe banner whose visibility follows the lock state of the categories in use; tapping
     * it forwards to resourceListener.onSubscribeClick.
     */
    private TextView subscribeBanner = null;
    // 统计使用的贴纸
    private final List<String> usedStamps = new ArrayList<>();
    /**
     * Lowercased category name mapped to shop type, rebuilt by collectUsedResources and turned
     * into ResourceInfo objects by getUsedPurchaseResourceInfoList.
     */
    Map<String, Integer> usedResources = new HashMap<>();

    /**
     * Passes 2 to the base constructor, then runs the shared setup. The setup casts the inherited
     * editor to StampEngine, which is the type createEngine returns.
     */
    public EditorViewStamp(Context context, EditorConfig config) {
        super(context, config, 2);

        setupSeekBarMargin();
    }

    /**
     * Layout-inflation constructor; it runs the same setup as the config constructor.
     */
    public EditorViewStamp(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupSeekBarMargin();
    }

    /**
     * Performs the whole view setup, not only margins. The engine and presenter come first because
     * later steps use stampEngine's config and activity. The bottom layout must be inflated before
     * adjustLayoutMargins, which reads contentView's first child.
     */
    private void setupSeekBarMargin() {
        stampEngine = (StampEngine) editor;
        stickerHelper = new StickerHelper(mContext);

        shopPresenter = new ShopPresenter(stampEngine.getConfig().getActivity());
        shopPresenter.attachView(this);

        setTitle(R.string.edt_lbl_Static);

        // Inflates the bottom panel into contentView so adjustLayoutMargins and bindButtons can
        // find its children.
        RelativeLayout.inflate(getContext(), R.layout.adedit_editor_panel_stamp_bottom, contentView);
        adjustLayoutMargins();
        bindButtons();

        newIcon = contentView.findViewById(R.id.stamp_image_new_icon);
        mStoreView = contentView.findViewById(R.id.ll_store);
        mStoreView.setOnClickListener(this);
        // The panel is inflated without a parent and then added with an ABOVE rule on
        // editor_panel_bottom, so it fills everything above the bottom bar. It starts hidden.
        stampPanel = inflate(getContext(), R.layout.adedit_editor_panel_stamp_list, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        stampPanel.setVisibility(View.GONE);
        // Tapping the empty panel background or the bottom content area closes the open grid and
        // clears the strip selection.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelection();
            }
        };
        stampPanel.setOnClickListener(listener);
        contentView.setOnClickListener(listener);
        addView(stampPanel, lp);

        // Looked up on this view after addView, so the grid and loading view are found inside
        // stampPanel.
        stampList = findViewById(R.id.stamp_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false);
        stampList.setLayoutManager(gridLayoutManager);
        stampList.setVerticalFadingEdgeEnabled(false);

        loadingView = findViewById(R.id.iv_stamp_loading);

        initCategoryList();

        // The original-compare button stays hidden and disabled until a stamp is added in
        // onStampClick.
        originalButton.setVisibility(GONE);
        originalButton.setEnabled(false);

        // The callbacks below treat sticker indices from the engine as indices into usedStamps,
        // keeping that list in step with the stickers on the canvas.
        stampEngine.setStickerListener(new StickerLayer.StickerListener() {
            @Override
            public void onDelete(int type) {
                // Appends a copy of the name found at the given index; any exception from an
                // out-of-range index is swallowed.
                try {
                    if (usedStamps != null) {
                        usedStamps.add(usedStamps.get(type));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onMove(int i) {
                // Removes the name at index i only when i is in range. An emptied list hides the
                // banner; otherwise the banner is recomputed from the remaining names.
                if (usedStamps != null && usedStamps.size() > 0 && i < usedStamps.size()) {
                    usedStamps.remove(i);
                    if (usedStamps.isEmpty()) {
                        subscribeBanner.setVisibility(View.GONE);
                    } else {
                        updateBannerVisibility(usedStamps);
                    }
                }
            }

            @Override
            public void onAdd(int type) {
                // Refreshes the eraser view, when one exists, so it sees the newly added sticker.
                if (eraserView != null) {
                    eraserView.refresh();
                }
            }

            @Override
            public void onSelect(StickerItem stickerItem) {
                // Moves the selected sticker's name to the end of usedStamps. For example, [a, b,
                // c] with index 0 becomes [b, c, a].
                int index = stampEngine.indexOf(stickerItem);
                String stickerName = usedStamps.get(index);
                usedStamps.remove(index);
                usedStamps.add(stickerName);
            }

            @Override
            public void onNull() {
                // With no sticker selected, the compare button is hidden and disabled again.
                originalButton.setVisibility(GONE);
                originalButton.setEnabled(false);
            }

            @Override
            public void onBegin(int id) {

            }
        });

        // The badge shows when the flag has never been stored, because the default is true.
        boolean isShowNew = (boolean) SpUtils.get(mContext, "spkey_cut_view_show_new_tag", true);
        newIcon.setVisibility(isShowNew ? View.VISIBLE : View.GONE);


        // The eraser guide starts hidden but keeps its click listener, so it opens the course
        // dialog if it is shown later.
        int eraserGuideViewId = R.id.iv_eraser_guide;
        findViewById(eraserGuideViewId).setVisibility(GONE);
        findViewById(eraserGuideViewId).setOnClickListener(this);

        subscribeBanner = findViewById(R.id.tv_subscribe_banner);
        subscribeBanner.setClickable(true);
        subscribeBanner.setFocusable(true);
        subscribeBanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is dropped when no resource listener has been set yet.
                if (resourceListener != null) {
                    resourceListener.onSubscribeClick();
                }
            }
        });
        // Registers so onShopResourceInfoEventAttached receives ResourceInfo posts; onExit
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Starts a background download when the category reports an update and selectCategory has not
     * already begun one. With no network it returns quietly. The null callback means the grid is
     * not refreshed when this download ends.
     */
    private void updateCategoryIfNeeded(boolean loading, StampCategory category) {
        if (category.isNeedUpdate(mContext, category.getResId()) && !loading) {
            if (!CommonUtil.isNetworkAvailable(mContext)) {
                return;
            }
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    StampShopManager.getInstance().download(mContext, category, null);
                }
            });
        }
    }

    @Override
    protected void onViewInflated() {
        // Shows the bottom content once the base view finishes inflating.
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the grid and resets the index and currentRoot. An empty currentRoot makes any pending
     * download callback for the previous category drop its result. The strip highlight is cleared
     * only once some category has been selected.
     */
    private void clearSelection() {//点马上关闭panel
        stampPanel.setVisibility(View.GONE);
        mSelectedIndex = -1;
        if (selectedCategory != null) {
            categoryAdapter.setSelectedIndex(-1);
        }
        currentRoot = "";
    }

    /**
     * Uses the config activity and falls back to mContext when that is an Activity. With neither,
     * it logs and shows nothing.
     */
    private void showEraserCourse() {
        Activity actContext = stampEngine.getConfig().getActivity();
        if (actContext == null && (mContext instanceof Activity)) {
            actContext = (Activity) mContext;
        }
        if (actContext != null) {
            courseDialog = new StampCourseDialog(actContext);
            courseDialog.show();
        } else {
            LogUtils.log("showEraserCourseDialog", "showEraserCourseDialog ERROR! Context must be Activity !");
        }
    }

    // Category List
    private void initCategoryList() {
        // Sets up the horizontal strip, its spacing, the local categories, the click handling, and
        // then requests the shop categories.
        mCategoryList = contentView.findViewById(R.id.recyclerview_stamp_cate);

        LinearLayoutManager ll = new LinearLayoutManager(mContext);
        ll.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCategoryList.setLayoutManager(ll);

        // Adds 16dp above and below every item and 2dp on the outer edge of the first and last
        // items, mirrored for RTL. In LTR the first item gets left 2dp and the last right 2dp; in
        // RTL they get right and left. Middle items get no side spacing.
        mCategoryList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = DensityUtil.dp2px(parent.getContext(), 16.0f);
                outRect.top = DensityUtil.dp2px(parent.getContext(), 16.0f);
                int postion = parent.getChildAdapterPosition(view);
                // The last position comes from the layout manager's item count, so a list of five
                // items marks position 4.
                int lastPos = ((LinearLayoutManager) parent.getLayoutManager()).getItemCount() - 1;
                if (postion == 0) {
                    if (CommonUtil.isRtlLayout()) {
                        outRect.right = DensityUtil.dp2px(parent.getContext(), 2.0f);
                        outRect.left = 0;
                    } else {
                        outRect.left = DensityUtil.dp2px(parent.getContext(), 2.0f);
                        outRect.right = 0;
                    }
                } else if (postion == lastPos) {
                    if (CommonUtil.isRtlLayout()) {
                        outRect.left = DensityUtil.dp2px(parent.getContext(), 2.0f);
                        outRect.right = 0;
                    } else {
                        outRect.right = DensityUtil.dp2px(parent.getContext(), 2.0f);
                        outRect.left = 0;
                    }
                } else {
                    outRect.right = 0;
                    outRect.left = 0;
                }
            }
        });

        // Resets the factory so getCates builds the local list afresh.
        StampCategoryFactory.reset();
        List<StampCategory> categories = StampCategoryFactory.getCates(mContext);
        categoryAdapter = new StampCategoryAdapter(mContext, categories);
        // Selects the category first, then reports the click with its lowercased name. Reporting
        // errors are printed and never reach the selection.
        categoryAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                onCategoryItemSelected(position, data);
                if (data != null && data instanceof StampCategory) {
                    try {
                        EventReporter.onEventWithParam(mContext, "editpage_stickcateex_click", "stickcate_id", ((StampCategory) data).getName().toLowerCase());
                        EventTracker.onResourceEvent(getContext(), "editpage_resource_click", "sticker", "sticker", ((StampCategory) data).getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mCategoryList.setAdapter(categoryAdapter);
        // The result arrives asynchronously in onShopResourceLoaded.
        getStampCategoryFromNet();
    }

    /**
     * A cloud category with no network shows a toast and leaves the selection as it is. Null data
     * resets component 2 and closes the grid. Tapping the open category again closes it, and a
     * different position opens that category. The banner is updated after these changes, and that
     * update returns early for null data.
     */
    public void onCategoryItemSelected(int position, Object data) {
        if (data != null && data instanceof StampCategory) {
            StampCategory category = (StampCategory) data;
            if (category.isYunStamp() && !NetworkUtils.isAvailable(mContext)) {
                ToastUtils.show(mContext, R.string.adedit_common_network_error);
                return;
            }
        }
        if (data == null) {
            AdvanceEditor.getInstance().resetComponent(2);
            clearSelection();
        } else if (mSelectedIndex != position) {
            mSelectedIndex = position;
            selectCategory((StampCategory) data);
        } else {
            clearSelection();
        }

        // 状态更新后再调用
        updateBannerForCategory((StampCategory) data);
    }

    /**
     * Only with permission 2 can the banner become visible. With no stamps used, it reflects the
     * tapped category alone and shows when that category has shop type 3 and is not unlocked. With
     * stamps in use, a locked type-3 category shows it directly; otherwise the used names decide.
     */
    private void updateBannerForCategory(StampCategory category) {
        if (category == null) {
            return;
        }
        // The shop type is looked up under business 7 by lowercased name. selectCategory records
        // it there after a successful download.
        int shopType = ResourceCounter.getShopType(7, category.getName().toLowerCase());
        if (resourceListener.hasPermission(mBusinessId, 2)) {
            if (usedStamps.size() == 0) {
                if (shopType == 3) {
                    boolean isVipUnlock = CategoryUtils.isUnlocked(mContext, category.getName().toLowerCase());
                    if (!isVipUnlock) {
                        if (subscribeBanner.getVisibility() != View.VISIBLE) {
                            subscribeBanner.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (subscribeBanner.getVisibility() != View.GONE) {
                            subscribeBanner.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (subscribeBanner.getVisibility() != View.GONE) {
                        subscribeBanner.setVisibility(View.GONE);
                    }
                }
            } else {
                if (shopType == 3) {
                    boolean isVipUnlock = CategoryUtils.isUnlocked(mContext, category.getName().toLowerCase());
                    if (!isVipUnlock) {
                        subscribeBanner.setVisibility(View.VISIBLE);
                    } else {
                        //vip 已经解锁了，就判断已用贴纸中是否存在未解锁的素材
                        updateBannerVisibility(usedStamps);
                    }
                } else {
                    updateBannerVisibility(usedStamps);
                }
            }
        } else {
            subscribeBanner.setVisibility(View.GONE);
        }
    }

    /**
     * The first path segment of each name is its category, so "Retro/4" gives "Retro". The banner
     * shows as soon as one such category has shop type 3 and is locked, and the scan stops there.
     * An empty list hides the banner.
     */
    private void updateBannerVisibility(List<String> showedStamps) {
        boolean stampLock = false;
        for (String name : showedStamps) {
            // Splits on File.separator, which is "/" on Android and matches the separator
            // onStampClick uses to build the names.
            String[] split = name.split(File.separator);
            if (split == null || split.length <= 0) {
                continue;
            }
            String category = split[0];
            int shopType = ResourceCounter.getShopType(7, category.toLowerCase());
            if (shopType == 3 && !CategoryUtils.isUnlocked(mContext, category.toLowerCase())) {
                stampLock = true;
                break;
            }
        }
        if (stampLock) {
            subscribeBanner.setVisibility(View.VISIBLE);
        } else {
            subscribeBanner.setVisibility(View.GONE);
        }
    }

    private void getStampCategoryFromNet() {
        // Requests the shop packages of business 7 from the presenter.
        shopPresenter.loadResources(7);
    }

    /**
     * Time-stamp categories get a dark translucent panel background; all others get a light
     * translucent one.
     */
    private void selectCategory(final StampCategory category) {
        if (category instanceof TimeStampCategory) {
            stampPanel.setBackgroundColor(Color.parseColor("#80000000"));
        } else {
            stampPanel.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
        }

        // Cancels any running shop download so a previous category's download does not keep
        // running alongside the new one.
        StampShopManager manager = StampShopManager.getInstance();
        boolean loading = false;
        if (manager != null) {
            manager.cancel();
        }
        // Stored so the download callback can tell whether this category is still the current one.
        currentRoot = category.mRoot;
        // Invalid local files lead to a download behind the loading animation. Without network,
        // the panel closes with a toast instead.
        if (category.isLocalStampsInvalid()) {
            if (!CommonUtil.isNetworkAvailable(mContext)) {
                ToastUtils.show(this.mContext, R.string.adedit_common_network_error);
                clearSelection();
                return;
            }
            stampPanel.setVisibility(View.VISIBLE);
            stampList.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.playAnimation();
            loading = true;
            StampShopManager.getInstance().download(mContext, category, new ShopCore.LoadCallback() {
                @Override
                public void onSuccess(List<String> files) {
                    // If the user opened another category or closed the panel meanwhile,
                    // currentRoot no longer matches and the result is ignored.
                    if (!category.mRoot.equals(currentRoot)) {
                        // 多次点击分类后
                        // 下载后的选中分类非当前选中分类
                        return;
                    }

                    StampListAdapter adapter = new StampListAdapter(mContext, category);
                    adapter.setStickerHelper(stickerHelper);

                    // A download that yields no stamps is treated as a failure: the panel closes
                    // and a network toast appears.
                    if (adapter.getItemCount() == 0) {
                        clearSelection();
                        ToastUtils.show(mContext, R.string.adedit_common_network_error);
                        return;
                    }
                    // Marks the category as downloaded and refreshes the strip with no new
                    // categories but the updated states, so its download mark changes.
                    resourceStates.put(category.getResId(), true);
                    if (categoryAdapter != null) {
                        categoryAdapter.setSelectedIndex(mSelectedIndex);
                        mApplyIndex = mSelectedIndex;
                        categoryAdapter.addCategories(null, resourceStates);
                        categoryAdapter.notifyDataSetChanged();
                    }

                    stampList.setAdapter(adapter);
                    adapter.setOnStampClickListener(EditorViewStamp.this);
                    stampList.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    // Records the shop type for later lookups by the banner logic and
                    // collectUsedResources.
                    ResourceCounter.putShopType(7, category.getName().toLowerCase(), category.getShopType());
                }

                @Override
                public void onFailure() {
                    clearSelection();
                    ToastUtils.show(mContext, R.string.adedit_common_network_error);
                }
            });
        } else {
            // Time stamps are prepared at the engine's render size before the adapter is built for
            // them.
            addTimeStamps(category);
            stampPanel.setVisibility(View.VISIBLE);
            StampListAdapter adapter = new StampListAdapter(mContext, category);
            adapter.setStickerHelper(stickerHelper);

            stampList.setAdapter(adapter);
            adapter.setOnStampClickListener(EditorViewStamp.this);
            stampList.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            if (categoryAdapter != null) {
                categoryAdapter.setSelectedIndex(mSelectedIndex);
                mApplyIndex = mSelectedIndex;
            }
        }
        // When loading is true the foreground download has already started, so the update check is
        // skipped.
        updateCategoryIfNeeded(loading, category);

        // Set even while a download is pending, so onStampClick and the banner use this category.
        selectedCategory = category;
    }

    @Override
    public void onStampClick(View view, int position) {
        Stamp stamp = (Stamp) view.getTag();
        if (stamp == null) {
            return;
        }

        boolean added;
        if (stamp instanceof TimeStamp) {
            StickerItem st = stickerHelper.createSticker(mContext, (TimeStamp) stamp);
            if (st == null) {
                return;
            }

            // Controls are hidden while adding and shown again only on success.
            stampEngine.setControlVisible(false);
            added = stampEngine.addSticker(st);
        } else {
            Bitmap stampBmp = stamp.createStamp();
            if (stampBmp == null) {
                return;
            }
            stampEngine.setControlVisible(false);
            added = stampEngine.addStamp(stampBmp);
        }

        if (added) {
            stampEngine.setControlVisible(true);
            canvasView.invalidate();
            originalButton.setVisibility(VISIBLE);
            originalButton.setImageResource(R.drawable.adedit_but_original_normal);
            originalButton.setEnabled(true);
        } else {
            // A false result from the engine means it refused the stamp, shown to the user as the
            // stamp-limit toast.
            ToastUtils.show(mContext, R.string.adedit_edt_tst_stamp_exceed_limit);
        }

        // The grid closes whether or not the add succeeded. The rest of the method needs
        // selectedCategory.
        clearSelection();

        if (selectedCategory == null) {
            return;
        }
        placeholder();
        stampEngine.getConfig().lastSticker = stamp.toString();

        // For category "Retro" at position 4 the name is "Retro/4". updateBannerVisibility and
        // collectUsedResources parse this format.
        String stickerName = selectedCategory.getName() + File.separator + position;
        HashMap<String, String> params = new HashMap<>();
        params.put("Stickers", stampEngine.getConfig().lastSticker);
        EventReporter.onEventWithMap(mContext, "edit_sticker_use", params);
        params = new HashMap<>();
        params.put("_ice_", fromActivity);
        params.put("StickerName", stickerName);

        EventReporter.onEventWithMap(mContext, "edit_sticker_detail_click", params);
        usedStamps.add(stickerName);

        //特殊处理在素材界面第一次导入也是vip
        if (ResourceCounter.getShopType(7, selectedCategory.getName().toLowerCase()) == 3) {
            // A freshly added stamp from a locked shop-type-3 category shows the banner at once
            // when permission 2 is granted; an unlocked one hides it.
            if (resourceListener.hasPermission(mBusinessId, 2)) {
                if (!CategoryUtils.isUnlocked(mContext, selectedCategory.getName().toLowerCase())) {
                    if (subscribeBanner.getVisibility() != View.VISIBLE) {
                        subscribeBanner.setVisibility(View.VISIBLE);
                    }
                } else {
                    subscribeBanner.setVisibility(View.GONE);
                }
            }
        }

        Log.d("tp_onevent", "onItemClick " + stickerName);
    }

    @Override
    protected void inflateViews() {
        // Inflates the stamp-specific base layout into this view.
        RelativeLayout.inflate(getContext(), R.layout.adedit_editor_view_base_stamp, this);
    }

    @Override
    protected EditorEngine createEngine(EditorConfig config) {
        // Supplies the engine that setup later casts back to StampEngine.
        return new StampEngine(mContext, config);
    }

    @Override
    protected void adjustLayoutMargins() {
        // The panel is 152dp and the canvas gets the same bottom margin, so it ends where the
        // panel starts. Inside the panel the first child gets 152 − 48 = 104dp and the second gets
        // 48dp. If those children are missing, the exception is swallowed.
        super.adjustLayoutMargins();

        int panelHeight = DensityUtil.dp2px(getContext(), 152.0f);
        int bottomBarHeight = DensityUtil.dp2px(getContext(), 48.0f);

        contentView.getLayoutParams().height = panelHeight;
        ((RelativeLayout.LayoutParams) canvasView.getLayoutParams()).bottomMargin =
                panelHeight;

        try {
            ViewGroup viewGroup = (ViewGroup) contentView.getChildAt(0);
            viewGroup.getChildAt(0).getLayoutParams().height = panelHeight - bottomBarHeight;
            viewGroup.getChildAt(1).getLayoutParams().height = bottomBarHeight;
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The store opens for business 7 only with permission 3. The first tap also hides the new
        // badge and stores false, so it stays hidden later.
        if (id == R.id.ll_store) {
            EventReporter.onEvent(mContext, "edit_sticker_shop_click");
            if (this.resourceListener != null) {
                if (resourceListener.hasPermission(mBusinessId, 3)) {
                    resourceListener.enterStore(7);
                }
            }
            if (newIcon.getVisibility() == VISIBLE) {
                newIcon.setVisibility(GONE);
                SpUtils.put(mContext, "spkey_cut_view_show_new_tag", false);
            }
        } else if (id == R.id.iv_eraser_guide) {
            showEraserCourse();
        }
    }

    @Override
    public void onConfirm() {
        // isEditPicSaved is read before the engine applies the image. The save listener then gets
        // the display bitmap only when this flag was true.
        boolean editPicSaved = isEditPicSaved();
        if (stampEngine == null) {
            return;
        }
        stampEngine.applyImage(stampEngine.getCurrentImage());
        if (editPicSaved) {
            stampEngine.getConfig().getSaveListener().onSaved(stampEngine.getDisplayImage().getBitmap());
        }
        setResultCode(0);

        // Used names are reported as item1..itemN in list order; two names give item1 and item2.
        int size = usedStamps.size();
        HashMap<String, String> params = new HashMap<>();
        params.put("_ice_", fromActivity);
        for (int i = 0; i < size; i++) {
            params.put("item" + (i + 1), usedStamps.get(i));
        }
        EventReporter.onEventWithMap(mContext, "edit_sticker_save_click", params);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("StampCount", stampEngine.getStampCount() + "");
        EventReporter.onEventWithMap(mContext, "advance_editor_stamp_confirm", hashMap);

        // Reports the apply event only for an index inside the adapter's range, then resets it so
        // the next confirm does not report it again.
        if (mApplyIndex != -1) {
            if (categoryAdapter != null) {
                if (mApplyIndex >= 0 && mApplyIndex < categoryAdapter.getItemCount()) {
                    StampCategory category = (StampCategory) categoryAdapter.getItem(mApplyIndex);
                    if (category != null) {
                        EventTracker.onEvent(this.getContext(), "PicEditPage_stickerPage_apply", category.getName());
                        EventTracker.onResourceEvent(this.getContext(), "editpage_resource_save", "sticker", "sticker", category.getName());
                    }
                }
            }
            mApplyIndex = -1;
        }
        super.onConfirm();
    }

    @Override
    public void onHideComplete() {
        super.onHideComplete();
    }

    /**
     * Acts only on TimeStampCategory, whose stamps are all cast to TimeStamp and prepared at the
     * current render size.
     */
    private void addTimeStamps(StampCategory data) {
        if (data instanceof TimeStampCategory) {
            TimeStampCategory category = (TimeStampCategory) data;
            for (Stamp stamp : category.getStamps()) {
                stickerHelper.prepareTimeStamp(mContext, (TimeStamp) stamp,
                        stampEngine.getRenderSize());
            }
        }
    }

    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        // Builds one ResourceInfo for business 7 per entry that collectUsedResources recorded.
        // With none, it falls back to the base result.
        if (usedResources.size() > 0) {
            List<ResourceInfo> percentResourceInfoList = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : usedResources.entrySet()) {
                ResourceInfo percentResourceInfo = new ResourceInfo(7, entry.getKey());
                percentResourceInfo.setShoptype(entry.getValue());
                percentResourceInfoList.add(percentResourceInfo);
            }
            return percentResourceInfoList;
        }
        return super.getUsedPurchaseResourceInfoList();
    }

    @Override
    protected void collectUsedResources() {
        usedResources.clear();
        int shopCount = 0;
        String categoryName = "";
        for (String path : usedStamps) {
            //最多处理两个vip 素材
            if (shopCount >= 2) {
                break;
            }
            String[] split = path.split(File.separator);
            if (split == null || split.length <= 0) {
                continue;
            }
            String category = split[0];
            Map<String, String> categoryMap = new HashMap<>();
            categoryMap.put("category", EventReporter.getCategoryName(7));
            categoryMap.put("sticker", category);
            int shopType = ResourceCounter.getShopType(7, category.toLowerCase());
            // Only non-empty type-3 category names are recorded, keyed in lowercase.
            if (!TextUtils.isEmpty(category) && shopType == 3) {
                usedResources.put(category.toLowerCase(), shopType);
                if (!categoryName.equals(category)) {
                    shopCount++;
                    categoryName = category;
                }
            }
        }
        // With at least one such category, an adapter and a listener, permission 2 shows the
        // unlock prompt; its flag is true when the count reached two. Without that permission it
        // confirms directly. Every other case also confirms directly.
        if (shopCount > 0 && categoryAdapter != null && resourceListener != null) {
            ParticleCallback particleCallback = new ParticleCallback() {
            };
            if (shopCount > 0) {//权限控制有权限的时候再显示
                if (resourceListener.hasPermission(mBusinessId, 2)) {
                    resourceListener.showUnlock(shopCount == 2, particleCallback);
                } else {
                    onConfirm();
                }
            } else {//获取素材中心权限，有权限才显示，无权限直接用
                if (resourceListener.hasPermission(mBusinessId, 1)) {
                    resourceListener.receiveFree(new ResourceInfo(7, null), particleCallback);
                } else {
                    onConfirm();
                }
            }
        } else {
            onConfirm();
        }
    }

    @Override
    public void onShopResourceLoaded(List<ShopResourcePackageV2> list, int businessId) {

        // Ignores empty lists, a missing adapter, and lists for any business other than 7.
        if (list == null || list.isEmpty()) {
            return;
        }
        if (categoryAdapter == null) {
            return;
        }
        if (businessId != 7) {
            return;
        }
        List<StampCategory> rs = new LinkedList<>();
        for (ShopResourcePackageV2 shopResourcePackageV2 : list) {
            // Each package becomes a cloud category rooted at its local path and starts as not
            // downloaded in resourceStates.
            StampCategory stampCategory = new StampCategory(mContext, ShopResourceModel.getLocalPath(shopResourcePackageV2));
            stampCategory.setShopResourcePackageV2(shopResourcePackageV2.getResourceInfo());
            stampCategory.setResId(shopResourcePackageV2.getId());
            stampCategory.setThumbNetUrl(shopResourcePackageV2.getImgurl());
            stampCategory.setPackageNetUrl(shopResourcePackageV2.getPackageurl());
            stampCategory.setName(shopResourcePackageV2.getEventname());
            stampCategory.setYunStamp(true);
            resourceStates.put(shopResourcePackageV2.getId(), false);
            rs.add(stampCategory);
        }

        StampCategoryFactory.reset();

        categoryAdapter.addCategories(rs, resourceStates);

        // An open selection is shifted by the number of added shop categories to keep it on the
        // same category; selected 3 with five packages becomes 8.
        if (mSelectedIndex != -1) { // 有选中元素，往后移动新增的数量
            mSelectedIndex = mSelectedIndex + rs.size();
            if (categoryAdapter != null) {
                categoryAdapter.setSelectedIndex(mSelectedIndex);
            }
        }
        // Posted so the adapter refresh and the scroll to the selection run on the next UI pass,
        // after the new items are in place.
        post(new Runnable() {
            @Override
            public void run() {
                categoryAdapter.notifyDataSetChanged();
                // 滚动到指定地步
                if (mCategoryList != null && mSelectedIndex != -1 && mSelectedIndex < categoryAdapter.getItemCount()) {
                    mCategoryList.smoothScrollToPosition(mSelectedIndex);
                }
            }
        });
    }

    /**
     * Rebuilds the local categories while keeping the current selection index, then requests the
     * shop packages again.
     */
    public void reloadCategories() {
        if (categoryAdapter == null) {
            return;
        }
        StampCategoryFactory.reset();
        List<StampCategory> categories = StampCategoryFactory.getCates(mContext);
        categoryAdapter.resetCategories(categories, mSelectedIndex);
        getStampCategoryFromNet();
    }

    @Override
    public boolean isReady() {
        if (eraserView != null && eraserView.handleBack()) {
            return true;
        }

        if (stampPanel.getVisibility() == View.VISIBLE) {
            clearSelection();
            return true;
        }
        return super.isReady();
    }

    public void setFromActivity(String fromActivity) {
        // Stored for the "_ice_" event parameter.
        this.fromActivity = fromActivity;
    }

    @Override
    protected void setOriginal(boolean original) {
        if (stampEngine == null) {
            return;
        }
        originalButton.setVisibility(VISIBLE);
        if (original) {
            stampEngine.setControlVisible(false);
            originalLabel.setVisibility(View.INVISIBLE);
        } else {
            if (stampEngine.isControlHidden()) {
                stampEngine.restoreControl();
            }
            originalButton.setImageResource(R.drawable.adedit_but_original_normal);
            originalLabel.setVisibility(View.VISIBLE);
        }
        stampEngine.showOriginal(original);
        canvasView.invalidate();
    }

    // 设置素材中心回调接口
    @Override
    public void setResourceListener(ResourceDownloadListener listener) {
        // The store entry's visibility is recomputed each time a listener is set, from whether it
        // grants permission 3.
        super.setResourceListener(listener);
        if (mStoreView != null) {
            boolean entranceEnable = (resourceListener != null && resourceListener.hasPermission(mBusinessId, 3));
            mStoreView.setVisibility(entranceEnable ? VISIBLE : GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the sticker helper and sets it to null after the base teardown.
        super.onDestroyView();
        if (stickerHelper != null) {
            stickerHelper.release();
            stickerHelper = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses a course dialog that is still open when the host pauses.
        if (courseDialog != null) {
            courseDialog.pause();
        }
    }

    @Override
    public void onHide() {
        // Marks this panel as shown in preferences and closes any course dialog. The banner is
        // hidden when permission 1 is missing.
        PrefUtils.markShown(getContext(), "sFUstampKe");
        if (courseDialog != null) {
            courseDialog.close();
        }
        if (!resourceListener.hasPermission(mBusinessId, 1)) {
            subscribeBanner.setVisibility(View.GONE);
        }

        super.onHide();
    }

    @Override
    public void onExit(Animation.AnimationListener listener) {
        super.onExit(listener);
        // Unregisters from the bus registered during setup, so resource events stop reaching this
        // view after exit.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo event) {
        if (event == null) {
            return;
        }
        if (event.getCategory() != 7) {
            return;
        }
        if (categoryAdapter == null) {
            return;
        }
        LogUtils.log("jordan", "onShopResourceInfoEventAttached  resourceName = " + event.getResourceName());
        int action = event.getAction();
        switch (action) {
            case 1:
                reloadCategories();
                break;
            case 2:
                LogUtils.log("jordan", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                int pos = categoryAdapter.findPosition(ResourceStatusHelper.getResourceKey(event));
                if (mSelectedIndex != pos) {
                    onCategoryItemSelected(pos, categoryAdapter.getItem(pos));
                    // 滚动到指定位置
                    if (mCategoryList != null) {
                        mCategoryList.post(new Runnable() {
                            @Override
                            public void run() {
                                mCategoryList.smoothScrollToPosition(pos);
                            }
                        });
                    }
                }
                break;
        }

    }

    /**
     * Empty body; the call in onStampClick has no effect.
     */
    private void placeholder() {
    }

}

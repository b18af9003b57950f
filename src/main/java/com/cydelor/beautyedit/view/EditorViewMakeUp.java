/*
 * Makeup-template editing panel: it shows the photo, lets the user pick a makeup template from a
 * horizontal list, detects faces on a copy of the image, renders the chosen template at an
 * adjustable strength, and on confirm writes the result back to the image holder. Construction
 * loads local templates on a separate thread and asks the shop presenter for category 16 packages;
 * both feed templateList, which is guarded by synchronizing on itself. The detection job joins
 * that loader thread before applying the first template, so a selection exists by then. Rendering
 * goes through applyMakeupStrength, which holds the view's monitor and the effectRunning flag so
 * only one render is in flight. onDestroy releases the engine under that same monitor.
 */
package com.cydelor.beautyedit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.EditorSettings;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceUtil;
import com.cydelor.advanceditor.editbase.base.SubscribeCallback;
import com.cydelor.advanceditor.editbase.engine.FacialOutlineMakeupEngine;
import com.cydelor.advanceditor.editbase.engine.RtFacialOutlineMakeupEngine;
import com.cydelor.advanceditor.editbase.shop.mvp.model.info.ShopResourcePackageV2;
import com.cydelor.advanceditor.editbase.shop.mvp.presenter.ShopPresenter;
import com.cydelor.advanceditor.editbase.util.CommonUtil;
import com.cydelor.advanceditor.editbase.util.DownloadUtil.DownloadListener;
import com.cydelor.advanceditor.editbase.util.HashUtil;
import com.cydelor.advanceditor.editbase.util.NetworkUtils;
import com.cydelor.advanceditor.editbase.util.UiThreadHelper;
import com.cydelor.advanceditor.editbase.util.ToastUtil;
import com.cydelor.advanceditor.editbase.view.IndicatorSeekBar;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.makeup.MakeupTemplate;
import com.cydelor.beautyedit.makeup.MakeupTemplateAdapter;
import com.cydelor.beautyedit.makeup.MakeupTemplateManager;
import com.cydelor.beautyedit.makeup.ShopMakeupTemplate;
import com.cydelor.iaa.sdk.IaaAdHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the bottom cancel and confirm buttons and the strength slider callbacks; shop results
 * arrive through the shopListener field.
 */
public class EditorViewMakeUp extends BeautyEditorViewBase implements View.OnClickListener,
        IndicatorSeekBar.OnSeekBarChangeListener {

    private static final String TAG = "EditorViewMakeUp";

    private ShopPresenter shopPresenter = null;

    public String templateName = null;

    private MakeupTemplateManager templateLoader;
    /**
     * Set to null by onDestroy after release; code running under this view's monitor checks it
     * first.
     */
    private com.cydelor.beautyedit.makeup.MakeupEngineHelper makeupEngine;

    /**
     * Runs loadLocalTemplates; the detection job joins it, so templateList is filled before the
     * first template is applied.
     */
    private Thread detectThread;
    private RecyclerView recyclerView;
    private MakeupTemplateAdapter templateAdapter;
    /**
     * Template the engine renders; read and written by the UI thread, the loader thread and the
     * detection job.
     */
    private MakeupTemplate selectedTemplate = null;
    /**
     * Position of selectedTemplate in templateList; -1 when indexOfTemplate finds no match, which
     * refreshAdapter and the post in applyMakeupStrength treat as no selection.
     */
    private int templateIndex;

    private ImageView effectView; // 特效图显示
    private TextView subscribeBanner;
    private ImageView cancelButton;
    private ImageView confirmButton;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the rendered bitmap while setOriginal shows the untouched copy.
     */
    private Bitmap originalBitmap;
    /**
     * Untouched copy of the source image made before detection, shown by setOriginal(true).
     */
    private Bitmap backupBitmap;

    public EditorSettings resourceTracker = EditorSettings.getInstance();
    /**
     * Set just before the engine call in applyMakeupStrength and cleared in the main-thread post
     * after it; while set, further render requests return at once.
     */
    private boolean effectRunning = false;
    /**
     * Set inside the first post of applyMakeupStrength; finishEditing only writes the effect back
     * when it is true.
     */
    private boolean effectApplied = false;
    /**
     * Either the full working copy or an 8-aligned face crop; it is passed to the engine's apply
     * call and then shown in effectView.
     */
    private Bitmap engineBitmap;// 人脸引擎需要处理的图片

    /**
     * Slider strength as a percentage, 0 to 100.
     */
    private int strengthProgress = 80;
    /**
     * Faces found by the last detectFaces call; gates rendering and the list highlight in
     * refreshAdapter.
     */
    private int faceCount;
    private int imageWidth;
    private int imageHeight;

    /**
     * Time of the last accepted button click, used by the 500 ms debounce in onClick.
     */
    private long lastClickTime = 0;

    /**
     * Once both loaders have run, the order is the empty item at 0, then shop items, then local
     * items. It is touched by the loader thread, the shop callback and the UI thread, so most
     * compound accesses lock on the list itself.
     */
    private final List<com.cydelor.advanceditor.editbase.adapter.ResourceAdapter.Item<MakeupTemplate>>
            templateList = new ArrayList<>();

    /**
     * initView must run first: it creates makeupEngine and starts detectThread, both of which
     * startBackgroundDetection relies on.
     */
    public EditorViewMakeUp(Context context, com.cydelor.advanceditor.editbase.EditImageHandler imgHandler, int currentMode) {
        super(context, imgHandler, currentMode);
        initView();
        startBackgroundDetection();
    }

    public EditorViewMakeUp(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        startBackgroundDetection();
    }

    /**
     * Prepares the engine input, detects faces, then applies the selected template or falls back
     * to detectFace. The job is handed to UiThreadHelper with mainHandler and holds this view's
     * monitor, the same lock used by applyMakeupStrength, applyFaceMakeup and onDestroy.
     */
    private void startBackgroundDetection() {
        UiThreadHelper.execute((Activity) mContext, new Runnable() {
            @Override
            public void run() {
                // Returns when onDestroy has already released and cleared the engine.
                synchronized (EditorViewMakeUp.this) {
                if (makeupEngine == null) {
                    return;
                }
                Bitmap bitmap = null;
                if (mImageHolder != null) {
                    // The engine works on a mutable ARGB_8888 copy of the holder's image; a second
                    // copy is kept for the compare button.
                    bitmap = mImageHolder.getImage().getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    backupBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                makeupEngine.init(bitmap, RtFacialOutlineMakeupEngine.class);
                makeupEngine.width = imageWidth;
                makeupEngine.height = imageHeight;

                // Width-to-height ratio rounded to two decimals for portrait images, 1 otherwise.
                // Example: 1080x1920 gives 0.5625, rounded to 0.56, so is916 is true; 1080x1440
                // gives 0.75, so it is false. Only portrait ratios from 0.7 to 0.8 skip the crop
                // path; square and landscape images (scale 1) take it.
                float scale = imageWidth < imageHeight ? Math.round(1.0f * imageWidth / imageHeight * 100f) / 100f : 1;
                boolean is916 = (scale < 0.7f) || (scale > 0.8f);
                Log.d(TAG, "do engine. scale="+is916);
                if (is916) {
                    // This first pass with mode 0 only locates a face for cropping; the engine is
                    // reset when it finds none.
                    faceCount = makeupEngine.detectFaces(0);
                    if (faceCount <= 0) {
                        makeupEngine.reset();
                    }
                    Bitmap cropBitmap = null;
                    RectF faceBound = makeupEngine.getCropRect(false);
                    Log.d(TAG, "jave crop done.");

                    if (faceBound != null) {
                        // The int cast applies before the division, so each side is floored to a
                        // multiple of 8. Example: a 517.6 x 403.2 rectangle gives 517 to 512 and
                        // 403 to 400.
                        int cutWidth = (int) faceBound.width() / 8 * 8;
                        int cutHeight = (int) faceBound.height() / 8 * 8;
                        if (cutWidth > 0 && cutHeight > 0) {
                            cropBitmap = Bitmap.createBitmap(bitmap, (int) faceBound.left, (int) faceBound.top, cutWidth, cutHeight);
                        }
                    }
                    // A usable crop is handed to initEngine, which sets engineBitmap and
                    // faceCount; otherwise the full copy is detected with mode 1.
                    if (cropBitmap != null) {
                        initEngine(cropBitmap, RtFacialOutlineMakeupEngine.class);
                    } else {
                        faceCount = makeupEngine.detectFaces(1);
                        engineBitmap = bitmap;
                    }
                } else {
                    faceCount = makeupEngine.detectFaces(1);
                    engineBitmap = bitmap;
                }

                Log.d(TAG, "do engine done.thread=" + detectThread);
                // Waits for loadLocalTemplates so selectedTemplate is set before a template is
                // applied.
                try {
                    detectThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "Face count=" + faceCount);
                // With no face from this engine, detectFace repeats the same steps with
                // FacialOutlineMakeupEngine.
                if (faceCount > 0) {
                    applyFaceMakeup();
                } else {
                    detectFace(bitmap);
                }

                Log.d(TAG, "background job done");
                }
            }
        }, mainHandler);
    }

    /**
     * Builds the panel views, creates the engine helper and starts template loading; the slider
     * stays disabled until the first render finishes in applyMakeupStrength.
     */
    private void initView() {
        Log.d(TAG, "initView");
        setTitle(R.string.edt_lbl_template);

        RelativeLayout.inflate(mContext, R.layout.adedit_editor_panel_makeup_bottom, mPanelContainer);

        // 禁用滑动对比
        mSlideCompareView.setVisibility(GONE);

        effectView = findViewById(R.id.iv_makeup_effect);
        // Starts by showing the unedited image from mEditHolder.
        effectView.setImageBitmap(mEditHolder.getImage().getBitmap());

        makeupEngine = new com.cydelor.beautyedit.makeup.MakeupEngineHelper(mContext);
        // Starts detectThread, which ends in refreshTemplates; refreshAdapter tolerates a null
        // adapter, so the thread may finish before the recycler below is set up.
        initTemplateLoader();

        // 底栏
        cancelButton = findViewById(R.id.editor_button_cancel);
        cancelButton.setOnClickListener(this);

        confirmButton = findViewById(R.id.editor_button_confirm);
        confirmButton.setOnClickListener(this);

        // Transparent background; the slider is visible but disabled until a render completes.
        mSeekBar.setBackground(Color.parseColor("#00FFFFFF"));
        mSeekBar.setVisibility(VISIBLE);
        mSeekBar.setEnabled(false);
        mSeekBar.setOnSeekBarChangeListener(this);
        int dp40 = getResources().getDimensionPixelOffset(R.dimen.dp_40);
        mSeekBar.setSeekBarMargin(dp40, dp40);

        recyclerView = findViewById(R.id.rv_makeup);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        templateAdapter = new MakeupTemplateAdapter();
        // Item taps pass the adapter position to selectTemplate, so position 0 is the empty item.
        templateAdapter.setOnItemClickListener(new com.cydelor.advanceditor.editbase.adapter.ResourceAdapter.OnItemClickListener() {
            @Override
            public void onHeaderClick() {

            }

            @Override
            public void onItemClick(int position) {
                selectTemplate(position);
            }

            @Override
            public void onShopClick() {
                openStickerShop();
            }
        });
        recyclerView.setAdapter(templateAdapter);
        // Only the first item gets extra spacing: 12 dp on its start side and 4 dp on its end
        // side, mirrored for right-to-left layouts.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    if (CommonUtil.isRtl()) {
                        outRect.right = getResources().getDimensionPixelOffset(R.dimen.dp_12);
                        outRect.left = getResources().getDimensionPixelOffset(R.dimen.dp_4);
                    } else {
                        outRect.left = getResources().getDimensionPixelOffset(R.dimen.dp_12);
                        outRect.right = getResources().getDimensionPixelOffset(R.dimen.dp_4);
                    }
                }
            }
        });

        subscribeBanner = findViewById(R.id.tv_subscribe_banner);
        subscribeBanner.setClickable(true);
        subscribeBanner.setFocusable(true);
        subscribeBanner.setOnClickListener(this::onBannerClick);

        Log.d(TAG, "initView done");
    }

    private void showNetworkError() {
        ToastUtil.show(mContext, R.string.adedit_sns_msg_network_unavailable);
    }

    /**
     * Delegates to the host through mShopCallback; nothing happens without one.
     */
    private void onBannerClick(View bannerView) {
        if (mShopCallback != null) {
            mShopCallback.onSubscribeBannerClick();
        }
    }

    /**
     * Runs on detectThread. It puts the empty item at index 0 and appends the local templates, and
     * the first local template becomes the selection if none is set. refreshTemplates runs after
     * the lock is released and posts the adapter update to the UI thread.
     */
    private void loadLocalTemplates() {
        synchronized (templateList) {
            List<MakeupTemplate> lt = templateLoader.loadLocalTemplates(mContext);
            templateList.add(0, new com.cydelor.advanceditor.editbase.adapter.ResourceAdapter.Item(0)); // 先加个空模板
            for (MakeupTemplate t : lt) {
                if (selectedTemplate == null) {
                    selectedTemplate = t;
                }
                templateList.add(new com.cydelor.advanceditor.editbase.adapter.ResourceAdapter.Item(t));
            }
        }
        refreshTemplates();
    }

    /**
     * Replaces the adapter's items with templateList, and highlights and scrolls to templateIndex
     * only when a face was found and an index is known.
     */
    private void refreshAdapter() {
        if (templateAdapter != null) {
            templateAdapter.setItems(templateList);
        }
        if (faceCount > 0 && recyclerView != null && templateAdapter != null && templateIndex > -1) {
            templateAdapter.setSelectedPosition(templateIndex);
            recyclerView.scrollToPosition(templateIndex);
        }
    }

    /**
     * Clears the list, starts detectThread for local templates and asks the shop presenter for
     * category 16 packages; the two results can arrive in either order.
     */
    private void initTemplateLoader() {
        templateLoader = new MakeupTemplateManager(mContext);

        templateList.clear();
        detectThread = new Thread(() -> loadLocalTemplates());
        detectThread.start();

        shopPresenter = new ShopPresenter((Activity) mContext);
        shopPresenter.attachView(shopListener);
        shopPresenter.loadResources(16);
    }

    /**
     * Receives shop packages; empty lists and other categories are ignored.
     */
    private final com.cydelor.advanceditor.editbase.shop.mvp.view.ShopView
            shopListener = new com.cydelor.advanceditor.editbase.shop.mvp.view.ShopView() {
        @Override
        public void onResourcesLoaded(List<ShopResourcePackageV2> list, int category) {
            if (list == null || list.isEmpty() ||
                    category != 16) {
                return;
            }

            // Wraps each package in a ShopMakeupTemplate rooted at its local path and copies its
            // title, English title, thumbnail URL and package URL.
            ArrayList<ShopMakeupTemplate> templateShopItem = new ArrayList<>();
            for (ShopResourcePackageV2 bean : list) {
                ShopMakeupTemplate item = new ShopMakeupTemplate(getContext(),
                        com.cydelor.advanceditor.editbase.shop.mvp.model.ShopResourceModel.getLocalPath(bean));
                item.setShopResource(bean);
                item.setTitle(bean.getTitle())
                        .setEnTitle(bean.getENTitle())
                        .setThumbUrl(bean.getThumburl())
                        .setPackageUrl(bean.getPackageurl());
                templateShopItem.add(item);
            }

            if (!templateShopItem.isEmpty()) {
                synchronized (templateList) {
                    // 商店里的模板插入到空模板之后
                    List<com.cydelor.advanceditor.editbase.adapter.ResourceAdapter.Item<MakeupTemplate>>
                            shopList = new ArrayList<>();
                    for (MakeupTemplate item : templateShopItem) {
                        shopList.add(new com.cydelor.advanceditor.editbase.adapter.ResourceAdapter.Item(item));
                    }
                    // If the local loader has not run yet, the shop items go first and its later
                    // add(0, ...) puts the empty item before them; otherwise they go right after
                    // the empty item. Either way the list ends up as empty item, shop items, local
                    // items.
                    if (templateList.isEmpty()) {
                        templateList.addAll(shopList);
                    } else {
                        templateList.addAll(1, shopList);
                    }
                }
            }

            refreshTemplates();
        }
    };

    /**
     * 检测到人脸后施加当前模板
     */
    private synchronized void applyFaceMakeup() {
        // Only called from the detection job while it already holds this view's monitor, so the
        // synchronized modifier re-enters that lock. Returns while the engine is missing or not
        // ready.
        if (makeupEngine == null || !makeupEngine.isReady()) {
            return;
        }

        if (selectedTemplate != null && !effectRunning) {
            if (selectedTemplate == null || !selectedTemplate.isValid()) {
                return;
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("category", com.cydelor.advanceditor.editbase.onevent.OnEventHelper.getCategory(16));
            map.put("type", "local");
            map.put("photoboothv2", selectedTemplate.getName());
            // Renders at strength 0.8 and moves the slider to 80% of its max on the main thread;
            // with a max of 100 that is 80.
            IaaAdHelper.onEditUsed();
            applyMakeupStrength(0.8f);
            mainHandler.post(() -> mSeekBar.setProgress((int) (mSeekBar.getSeekbar().getMax() * 0.8f)));
        }
    }

    /**
     * 底栏确定按钮
     */
    private void onConfirmClick() {
        // With no selected template there is nothing to check, so the edit finishes directly.
        if (selectedTemplate == null) {
            finishEditing();
            return;
        }
        // The resource type is looked up by the template's file name only, not its full path.
        String fileName = new File(selectedTemplate.getPath()).getName();
        Map<String, String> map = new HashMap<String, String>();
        map.put("category", com.cydelor.advanceditor.editbase.onevent.OnEventHelper.getCategory(16));
        map.put("photoboothv2", selectedTemplate.getName());

        // 如果是需要付费的模板并且当前没有付费则弹出付费提示框
        if (ResourceUtil.getResourceType(
                16, fileName) == 3 && !EditorSettings.getInstance().isVip()) {
            // For resource type 3 and a non-VIP user, the subscribe dialog replaces finishing;
            // without mShopCallback the edit finishes as usual.
            if (mShopCallback != null) {
                ResourceInfo info = new ResourceInfo(16, fileName);
                SubscribeCallback expandAction = new SubscribeCallback(){
                };
                mShopCallback.showSubscribeDialog(false, expandAction);
                return;
            }
        }

        finishEditing();
    }


    /**
     * 选择模板
     *
     * @param index 模板在模板列表中的位置
     */
    private void selectTemplate(final int index) {
        if (templateList == null || templateList.isEmpty()) {
            return;
        }

        final MakeupTemplate template = templateList.get(index).data;
        final boolean remote = template instanceof ShopMakeupTemplate;

        // A shop template without network posts a toast and returns before the selection changes,
        // so the previous template stays active.
        if (remote && !NetworkUtils.isAvailable(mContext)) {
            mainHandler.post(()->showNetworkError());
            return;
        }

        // The selection changes before any download ends; the banner update at the end of this
        // method already uses this template.
        selectedTemplate = template;
        templateIndex = index;

        if (remote) {
            final String link = ((ShopMakeupTemplate) template).getPackageUrl();
            templateAdapter.startDownload(index);
            // On success the package is announced twice to onShopResourceInfoEventAttached: action
            // 1 inserts the downloaded template into the list, and action 2 selects it by name and
            // applies it. The download is then recorded under fileName_hash(link), and the banner
            // is refreshed 500 ms later.
            templateLoader.download(template, new DownloadListener() {
                @Override
                public void onSuccess() {
                    templateAdapter.stopDownload(index);
                    templateLoader.removeTask(link);
                    String fileName = new File(template.getPath()).getName();
                    ShopResourcePackageV2 packageBean = ((ShopMakeupTemplate) template).getShopResource();
                    ResourceInfo info = packageBean
                            .getResourceInfo()
                            .setAction(1)
                            .setResourceName(fileName);
                    onShopResourceInfoEventAttached(info);

                    // 选中
                    info.setAction(2);
                    onShopResourceInfoEventAttached(info);

                    ResourceUtil.onResourceDownloaded(packageBean.getShoptype(),
                            16,
                            fileName + "_" + HashUtil.hash(link));

                    mainHandler.postDelayed(() -> refreshBanner(fileName), 500);
                }

                // Shows the network toast, stops the item's progress indicator and drops the
                // pending task for this URL.
                @Override
                public void onFailure(String url) {
                    ToastUtil.show(
                            mContext,
                            R.string.adedit_sns_msg_network_unavailable);
                    templateAdapter.stopDownload(index);
                    templateLoader.removeTask(link);
                }

                @Override
                public void onProgress(int percent) {
                    templateAdapter.setDownloadProgress(index, percent);
                }

                private void refreshBanner(String fileName) {
                    updateSubscribeBanner(fileName);
                }
            });
        } else {
            // Local templates are rendered immediately.
            applySelectedTemplate();
        }

        // Runs for both paths, so a shop template's banner is set before its download ends and set
        // again after success.
        updateSubscribeBanner(new File(template.getPath()).getName());
    }

    /**
     * 特效施加到人脸
     */
    private void applySelectedTemplate() {
        // Logs the click, then renders at 0.8 when a face is known; otherwise it shows dialog 11
        // and sets the slider to 0, but only when mDialogCallback exists.
        if (selectedTemplate != null) {
            com.cydelor.advanceditor.editbase.track.EventTracker.onResourceEvent(getContext(), "editpage_resource_click", "template", "template", selectedTemplate.getName());
        }

        if (faceCount > 0) {
            UiThreadHelper.execute((Activity) mContext, new Runnable() {
                @Override
                public void run() {
                    applyMakeupStrength(0.8f);
                }
            }, mainHandler);
            // The slider is set here directly, while the render goes through UiThreadHelper.
            mSeekBar.setProgress((int) (mSeekBar.getSeekbar().getMax() * 0.8f));
        } else {
            if (mDialogCallback != null) {// 未检测到人脸
                mDialogCallback.showDialog(11);
                mSeekBar.setProgress(0);
            }
        }
    }

    /**
     * 完成编辑，返回数据
     */
    private void finishEditing() {
        // The displayed effect bitmap is copied into a new ARGB_8888 bitmap for the holder; a
        // recycled bitmap, or an edit with no applied effect, cancels with -1 instead.
        if (effectApplied && effectView.getDrawable() != null) { // 有效修改才做替换
            Bitmap dstBitmap = ((BitmapDrawable) effectView.getDrawable()).getBitmap();
            if (!dstBitmap.isRecycled()) {
                Bitmap bmp = dstBitmap.copy(Bitmap.Config.ARGB_8888, true);
                mImageHolder.setBitmap(bmp);
                // The holder's new bitmap is added to the edit history before confirmEdit(0).
                mImageHolder.getEditRecord().getHistory().add(mImageHolder.getImage().getBitmap());
                confirmEdit(0);
                mImageHolder.getEditRecord().templateName = selectedTemplate.getName();
            } else {
                cancelEdit(-1);
            }
        } else {
            cancelEdit(-1);
        }
        if (selectedTemplate != null) {
            com.cydelor.advanceditor.editbase.track.EventTracker.onEvent(getContext(), "PicEditPage_templatePage_apply", selectedTemplate.getName());

            com.cydelor.advanceditor.editbase.track.EventTracker.onResourceEvent(getContext(), "editpage_resource_save", "template", "template", selectedTemplate.getName());
        }
        // Reached on both the confirm and the cancel path.
        mImageHolder.onEditFinished();
    }

    /**
     * Returns the first entry of type 2 whose data path ends with name, or -1.
     */
    private int indexOfTemplateByName(String name) {
        synchronized (templateList) {
            for (int i = 0; i < templateList.size(); i++) {
                if (templateList.get(i).type == 2) {
                    if (templateList.get(i).data.getPath().endsWith(name)) {
                        return i;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * 返回商店模板个数
     */
    private int countLocalTemplates() {
        // Counts entries whose data is a ShopMakeupTemplate; onShopResourceInfoEventAttached uses
        // the count as the insert position. Example: with three such entries a new template goes
        // to index 3; with none, to index 1.
        synchronized (templateList) {
            int count = 0;
            for (int i = 0; i < templateList.size(); i++) {
                if (templateList.get(i).data instanceof ShopMakeupTemplate) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * 没有选中的模板，指定到第一个本地模板
     */
    private void ensureTemplateSelected() {
        // With no selection, it picks the first local template (which also sets templateIndex) and
        // returns. Otherwise it looks up the current selection and falls back to the first local
        // template if it is no longer in the list.
        if (selectedTemplate == null) {
            if (templateList != null && templateList.size() > 0) {
                selectedTemplate = getFirstLocalTemplate();
                return;
            }
        }
        synchronized (templateList) {
            // When selectedTemplate is null and the list is empty, the loop in indexOfTemplate
            // never runs, so the result is -1 and getFirstLocalTemplate returns null.
            templateIndex = indexOfTemplate(templateList, selectedTemplate);
            if (templateIndex == -1) {
                selectedTemplate = getFirstLocalTemplate();
            }
        }
    }

    /**
     * Matches entries of type 2 by exact path equality, unlike the suffix match in
     * indexOfTemplateByName.
     */
    private int indexOfTemplate(List<com.cydelor.advanceditor.editbase.adapter.ResourceAdapter.Item<MakeupTemplate>>

                                        items, MakeupTemplate target) {
        for (int i = 0, N = items.size(); i < N; i++) {
            if (items.get(i).type == 2
                    && items.get(i).data.getPath().equals(target.getPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 打开贴纸商店
     */
    private void openStickerShop() {
        // The tap is logged even when no shop callback is set.
        if (mShopCallback != null) {
            mShopCallback.openShop(16);
        }
        com.cydelor.onevent.OneEventLogger.onEvent(
                getContext(), "beautyEdit_sticker_shop_click");
    }

    /**
     * Revalidates the selection, then lets templateName override it. It is called from the loader
     * thread, the shop callback and setTemplateName, so the adapter refresh is posted to the UI
     * thread.
     */
    public void refreshTemplates() {

        ensureTemplateSelected();

        if (!TextUtils.isEmpty(templateName)) {
            synchronized (templateList) {
                for (int j = 0; j < templateList.size(); j++) {
                    if (templateList.get(j).type == 2) {
                        MakeupTemplate t = templateList.get(j).data;
                        // With templateName x, this matches a path ending in makeup_v2 followed by
                        // the platform separator and x; the first match wins.
                        if (t != null && t.getPath().endsWith("makeup_v2" + File.separator + templateName)) {
                            templateIndex = j;
                            selectedTemplate = t;
                            break;
                        }
                    }
                }
            }
        }
        ((Activity) mContext).runOnUiThread(() -> refreshAdapter());

    }

    /**
     * Returns the first type-2 entry whose data is not a ShopMakeupTemplate and records its index
     * in templateIndex. If none qualifies, it returns the data of the last type-2 entry checked,
     * which may be a shop template or null, and leaves templateIndex unchanged.
     */
    public MakeupTemplate getFirstLocalTemplate() {
        synchronized (templateList) {
            MakeupTemplate firstTemplate = null;
            if (templateList != null && templateList.size() > 0) {
                for (int i = 0; i < templateList.size(); i++) {
                    if (templateList.get(i).type == 2) {
                        firstTemplate = templateList.get(i).data;
                        if (firstTemplate != null && !(firstTemplate instanceof ShopMakeupTemplate)) {
                            templateIndex = i;
                            return firstTemplate;
                        }
                    }
                }
            }
            return firstTemplate;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks within 500 ms of the last accepted one are ignored. Example: a second tap 300 ms
        // later does nothing, while one at 500 ms or later goes through.
        final long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = currentTime;
        int id = v.getId();
        if (id == R.id.editor_button_cancel) {
            cancelEdit(-1);
        } else if (id == R.id.editor_button_confirm) {
            onConfirmClick();
        }
    }

    /**
     * Strength is only applied when the drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Hidden while dragging and restored in onStopTrackingTouch.
        mTopLayout.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);
        mCompareButton.setVisibility(View.GONE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTopLayout.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mCompareButton.setVisibility(View.VISIBLE);
        // Disabled until the render finishes; applyMakeupStrength re-enables it in its final post.
        mSeekBar.setEnabled(false);
        // Example: progress 45 of max 100 gives 0.45, stored as 45 and applied as 0.45. The int
        // cast truncates, so 0.457 becomes 45.
        float strength = 1f * seekBar.getProgress() / seekBar.getMax();
        strengthProgress = (int) (strength * 100);

        UiThreadHelper.execute((Activity) mContext, new Runnable() {

            @Override
            public void run() {
                applyMakeupStrength(strengthProgress / 100f);
            }
        }, mainHandler);
    }

    /**
     * Compare toggle: true stores the rendered bitmap in originalBitmap and shows the untouched
     * backup; false puts the rendered bitmap back and clears the field. Nothing changes when there
     * is no drawable or the bitmaps are recycled.
     */
    @Override
    protected void setOriginal(boolean original) {
        mCompareButton.setVisibility(View.VISIBLE);
        if (original) {
            if (effectView.getDrawable() != null) {
                originalBitmap = ((BitmapDrawable) effectView.getDrawable()).getBitmap();
                if (backupBitmap != null && !backupBitmap.isRecycled()) {
                    effectView.setImageBitmap(backupBitmap);
                }
            }
        } else {
            if (originalBitmap != null && !originalBitmap.isRecycled()) {
                effectView.setImageBitmap(originalBitmap);
                originalBitmap = null;
            }
        }
    }

    /**
     * Handles shop resource events for category 16 only: action 1 inserts a downloaded template,
     * and action 2 selects and applies one by name. The download callback in selectTemplate sends
     * both, in that order.
     */
    public void onShopResourceInfoEventAttached(ResourceInfo eventBean) {
        if (eventBean == null) {
            return;
        }

        if (eventBean.getCategory() != 16) {
            return;
        }

        if (templateList == null || templateAdapter == null) {
            return;
        }

        if (CommonUtil.DEBUG) {
            Log.e("jdoe", "onShopResourceInfoEventAttached  resourceName = " + eventBean.getResourceName());
        }
        switch (eventBean.getAction()) {
            case 1:
                if (CommonUtil.DEBUG) {
                    Log.e("jdoe", "onShopResourceInfoEventAttached  " +
                            "action = " + "ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                }

                synchronized (templateList) {
                    // Built from the shop root path plus the resource name; invalid packages are
                    // ignored.
                    MakeupTemplate t = new MakeupTemplate(getContext(),
                            com.cydelor.advanceditor.editbase.shop.mvp.model.ShopResourceModel.resourceRootPath + eventBean.getResourceName());
                    if (t.isValid()) {
                        int index = indexOfTemplateByName(eventBean.getResourceName());
                        // An entry with the same name is removed before re-inserting, so the list
                        // gains no duplicate; only a new entry increments templateIndex.
                        if (index != -1) {
                            templateList.remove(index);
                        } else {
                            templateIndex += 1;
                        }
                        int count = countLocalTemplates();
                        templateList.add(Math.max(1, count), new com.cydelor.advanceditor.editbase.adapter.ResourceAdapter.Item(t));
                        templateAdapter.setItems(templateList);
                        templateAdapter.setSelectedPosition(templateIndex);
                    }
                }
                break;
            case 2:
                if (CommonUtil.DEBUG) {
                    Log.e("jdoe", "onShopResourceInfoEventAttached  " +
                            "action = " + "ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                }
                synchronized (templateList) {
                    int index = indexOfTemplateByName(eventBean.getResourceName());
                    if (index != -1) {
                        templateIndex = index;
                    }
                    // If the name is not found, templateIndex keeps its previous value and that
                    // entry becomes the selection.
                    selectedTemplate = templateList.get(templateIndex).data;
                    templateAdapter.setSelectedPosition(templateIndex);
                }
                // Runs after the list lock is released.
                applySelectedTemplate();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the bitmap copied for the no-face dialog in detectFace.
        if (CommonUtil.sharedBitmap != null && !CommonUtil.sharedBitmap.isRecycled()) {
            CommonUtil.sharedBitmap.recycle();
            CommonUtil.sharedBitmap = null;
        }

        if (backupBitmap != null && !backupBitmap.isRecycled()) {
            backupBitmap.recycle();
            backupBitmap = null;
        }

        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            // originalBitmap is recycled only when it is not the editor's source bitmap, which
            // mEditHolder still references.
            Bitmap sourceBitmap = mEditHolder.getImage().getBitmap();
            if (sourceBitmap != null) {
                if (originalBitmap != sourceBitmap) {
                    originalBitmap.recycle();
                }
            }
            originalBitmap = null;
        }
        // Nulled after release. applyMakeupStrength, applyFaceMakeup and the background job
        // check for null before using it.
        synchronized (this) {
            makeupEngine.release();
            makeupEngine = null;
        }
        effectApplied = false;
        super.onDestroy();
    }

    /**
     * Public entry for choosing a template by file name; it takes effect through refreshTemplates.
     */
    public void setTemplateName(String templateName) {
        this.templateName = templateName;
        refreshTemplates();
    }

    /**
     * Synchronized and guarded by effectRunning, so a call made while a render is pending returns
     * at once. progress is the strength from 0 to 1.
     */
    public synchronized void applyMakeupStrength(float progress) {
        if (effectRunning) {
            return;
        }

        if (selectedTemplate == null || !selectedTemplate.isValid()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("beauty_name", selectedTemplate.getName());
        com.cydelor.onevent.OneEventLogger.onEvent(getContext(), "beautyEdit_beautyItem_click", params);

        // Posted before the readiness check, so the list highlight, effectApplied and the
        // used-resource record are queued whenever a valid template is selected.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null && templateAdapter != null && templateIndex > -1) {
                    recyclerView.scrollToPosition(templateIndex);
                    templateAdapter.setSelectedPosition(templateIndex);
                }
                effectApplied = true;

                resourceTracker.addUsedResource(selectedTemplate.getPath());
            }
        });
        Log.d(TAG, "doMakeUpEffect. mTemplate=" + selectedTemplate);
        if (makeupEngine == null || !makeupEngine.isReady() || selectedTemplate == null) {
            return;
        }

        // The engine gets engineBitmap together with the stored image size and the strength; the
        // next post shows that same engineBitmap in effectView.
        effectRunning = true;
        makeupEngine.apply(selectedTemplate.getPath(), imageWidth, imageHeight, progress, engineBitmap);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (engineBitmap != null && !engineBitmap.isRecycled() && effectView != null) {
                    mSlideCompareView.setVisibility(View.GONE);
                    effectView.setImageBitmap(engineBitmap);
                }
                mSeekBar.getSeekbar().getProgressDrawable().getBounds();
                // Cleared on the main thread, so render requests that arrive before this post runs
                // are dropped.
                effectRunning = false;
                // The compare button and slider are re-enabled only after a further post to
                // effectView.
                effectView.post(new Runnable() {
                    @Override
                    public void run() {
                        mCompareButton.setEnabled(true);
                        mSeekBar.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Fallback detection with FacialOutlineMakeupEngine on the same bitmap; it repeats the aspect
     * check, the optional 8-aligned crop and the mode 1 detection from startBackgroundDetection.
     */
    private void detectFace(final Bitmap bm) {
        Log.d(TAG, "detectFaceWithFacialOutline");
        imageWidth = bm.getWidth();
        imageHeight = bm.getHeight();

        makeupEngine.init(bm, FacialOutlineMakeupEngine.class);
        makeupEngine.width = imageWidth;
        makeupEngine.height = imageHeight;

        float scale = imageWidth < imageHeight ? Math.round(1.0f * imageWidth / imageHeight * 100f) / 100f : 1;
        boolean is916 = (scale < 0.7f) || (scale > 0.8f);
        Log.d(TAG, "do engine. scale="+is916);
        if (is916) {
            faceCount = makeupEngine.detectFaces(0);
            if (faceCount <= 0) {
                makeupEngine.reset();
            }

            Bitmap cropBitmap = null;
            RectF faceBound = makeupEngine.getCropRect(false);
            if (faceBound != null) {
                int cutWidth = (int) faceBound.width() / 8 * 8;
                int cutHeight = (int) faceBound.height() / 8 * 8;
                if (cutWidth > 0 && cutHeight > 0) {
                    cropBitmap = Bitmap.createBitmap(bm, (int) faceBound.left, (int) faceBound.top, cutWidth, cutHeight);
                }
            }

            if (cropBitmap != null) {
                initEngine(cropBitmap, FacialOutlineMakeupEngine.class);
            } else {
                faceCount = makeupEngine.detectFaces(1);
                engineBitmap = bm;
            }
        } else {
            faceCount = makeupEngine.detectFaces(1);
            engineBitmap = bm;
        }

        Log.d(TAG, "do engine done.thread=" + detectThread);
        // The caller has already joined detectThread, so this returns at once.
        try {
            detectThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Face count=" + faceCount);
        if (faceCount > 0) {
            applyFaceMakeup();
        } else {
            // No face again: an RGB_565 copy of engineBitmap goes into CommonUtil.sharedBitmap
            // before dialog 11 is shown, and onDestroy recycles it.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 如果检测不到人脸要弹窗
                    if (mDialogCallback != null) {
                        if (engineBitmap != null && !engineBitmap.isRecycled()) {
                            CommonUtil.sharedBitmap = engineBitmap.copy(Bitmap.Config.RGB_565, true);
                        }
                        mDialogCallback.showDialog(11);
                    }
                }
            });
        }
    }

    /**
     * Trims bmp from its top-left corner to sides that are multiples of 8 and recycles the
     * original when it trims; for example 517x403 becomes 512x400. The crops made by both
     * detection paths are already 8-aligned, so they are used as is. It then re-initializes the
     * engine on engineBitmap and detects with mode 1.
     */
    private void initEngine(Bitmap bmp, Class MakeupClass) {
        if (bmp.getWidth() % 8 == 0 && bmp.getHeight() % 8 == 0) {
            engineBitmap = bmp;
        } else {
            engineBitmap = Bitmap.createBitmap(
                    bmp, 0, 0, bmp.getWidth() / 8 * 8, bmp.getHeight() / 8 * 8);
            bmp.recycle();
        }
        makeupEngine.init(engineBitmap, MakeupClass);
        faceCount = makeupEngine.detectFaces(1);
    }

    /**
     * VIP users never see the banner; for others it is re-evaluated for the selected template when
     * the view resumes.
     */
    @Override
    public void onResume() {
        if (EditorSettings.getInstance().isVip()) {
            subscribeBanner.setVisibility(View.GONE);
        } else if (selectedTemplate != null) {
            updateSubscribeBanner(new File(selectedTemplate.getPath()).getName());
        }
        super.onResume();
    }

    /**
     * Shown only for resource type 3, a non-VIP user and a view that mViewFilter does not match; a
     * null filter counts as no match.
     */
    private void updateSubscribeBanner(final String fileName) {
        int category = ResourceUtil.getResourceType(16, fileName);
        boolean show = (category == 3 && !EditorSettings.getInstance().isVip()) && !(mViewFilter != null && mViewFilter.test(this));
        if (show) {
            subscribeBanner.setVisibility(View.VISIBLE);
        } else {
            subscribeBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the shared beauty editor base layout into this view; initView later adds the makeup
     * panel into mPanelContainer.
     */
    @Override
    protected void inflateLayout() {
        RelativeLayout.inflate(getContext(), R.layout.adedit_selfie_editor_view_base_beauty, this);
    }
}

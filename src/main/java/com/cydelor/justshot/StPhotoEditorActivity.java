/*
 * Shows a captured photo, lets the user lay a downloaded template over it, and exports the result
 * either to the gallery and then the share screen, or to a temp file opened in EditorActivity.
 * Selecting a template pushes its list position onto pageStack, downloads its package and extra
 * resources when they are missing, sizes editContainer and, after layout, feeds the photo into the
 * static edit component, which supplies text and sticker elements. The top of pageStack is the
 * current selection: a save copies it into savedLevel, and back and save compare against that to
 * detect unsaved changes. Failed downloads and empty templates pop the stack, which restores the
 * previous selection. While a template is processing, template clicks, back and the three nav
 * buttons are blocked.
 */
package com.cydelor.justshot;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.AppConfig;
import com.cydelor.advanceditor.editbase.util.ToastUtils;
import com.cydelor.common.utils.NetworkUtil;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.ClickGuard;
import com.cydelor.editor.fixedcrop.ScaledImageView;
import com.cydelor.justshot.advanceedit.AlterDialogUtil;
import com.cydelor.justshot.advanceedit.EditorActivity;
import com.cydelor.justshot.base.BaseActivity;
import com.cydelor.justshot.camera.VolumeTakeFlag;
import com.cydelor.justshot.edit.EditController;
import com.cydelor.justshot.edit.EditControllerImpl;
import com.cydelor.justshot.manager.StickerManager;
import com.cydelor.justshot.manager.UserPropertyManager;
import com.cydelor.justshot.share.ShareActivity;
import com.cydelor.justshot.template.TemplateConfig;
import com.cydelor.justshot.template.adapter.StEditTemplateAdapter;
import com.cydelor.justshot.template.bean.ResBean;
import com.cydelor.justshot.template.bean.TemplateGroup;
import com.cydelor.justshot.template.bean.TemplateItem;
import com.cydelor.justshot.template.font.FontResourceProvider;
import com.cydelor.justshot.template.http.StNetWorkEntity;
import com.cydelor.justshot.template.http.interfaces.DownloadListener;
import com.cydelor.justshot.template.http.interfaces.TemplateNetWork;
import com.cydelor.justshot.template.http.model.DownLoadType;
import com.cydelor.justshot.template.request.TemplateSourceManager;
import com.cydelor.justshot.template.util.ExportCallback;
import com.cydelor.justshot.template.util.MemoryUtils;
import com.cydelor.justshot.template.util.PlayerManager;
import com.cydelor.justshot.template.util.TemplateFileUtils;
import com.cydelor.justshot.template.util.TemplateUtilsKt;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.network.UrlUtils;
import com.cydelor.onevent.OneEventLogger;
import com.cydelor.provider.AppContext;
import com.cydelor.thread.ThreadPool;
import com.cydelor.util.AppPrefs;
import com.cydelor.util.AppSetIdHelper;
import com.cydelor.util.DeviceUtils;
import com.cydelor.util.FileUtils;
import com.cydelor.util.MediaExporter;
import com.cydelor.util.ShareHelper;
import com.cydelor.util.ToastUtil;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.res.IMultiDownloadCallback;
import com.calnonex.component.base.component.res.IResComponent;
import com.calnonex.component.base.component.res.ResourceDownloadState;
import com.calnonex.component.base.component.res.ResourceState;
import com.calnonex.component.base.component.static_edit.ILayerImageData;
import com.calnonex.component.base.component.static_edit.IStaticEditCallback;
import com.calnonex.component.base.component.static_edit.IStaticEditComponent;
import com.calnonex.component.base.component.static_edit.ProcessMode;
import com.calnonex.component.base.component.sticker.IStickerConfig;
import com.calnonex.component.base.component.sticker.StickerEditListener;
import com.calnonex.component.base.component.sticker.StickerView;
import com.calnonex.component.base.component.sticker.StickerViewManager;
import com.calnonex.component.base.component.text.IDynamicTextConfig;
import com.calnonex.component.base.component.text.TextCallback;
import com.calnonex.component.base.component.text.TextCallbackAdapter;
import com.calnonex.component.base.component.text.TextComponent;
import com.calnonex.component.base.component.text.TextElement;
import com.calnonex.component.base.utils.FontUtils;
import com.calnonex.component.base.utils.json.GsonHelper;
import com.calnonex.component.staticedit.bean.StaticEditCache;
import com.calnonex.component.staticedit.bean.StaticEditConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;

import kotlin.Unit;
import sweetsnap.lite.snapchat.R;

/**
 * Implements View.OnClickListener so the back, save and effect buttons share one onClick.
 */
public class StPhotoEditorActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView saveButton;
    private ImageView effectButton;

    private ScaledImageView showImage;
    private PlayerManager playerManager;
    /**
     * Selects the sizing branch in adjustPreviewSize. readIntentExtras overwrites it with the
     * intent extra, and 1640 is kept when the extra is absent.
     */
    private int previewRatioFlag = 1640;
    private int screenWidth;
    private int screenHeight;
    /**
     * Size of the decoded input photo. Both values stay 0 when decoding fails.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Set to false in onCreate and to true only after a gallery export succeeds. onDestroy reports
     * a save to editController only when it is true.
     */
    private boolean isSaved = true;

    private TemplateNetWork templateDownloader;
    private StEditTemplateAdapter templateAdapter;
    private RecyclerView templateList;
    private LinearLayout templateLoadingView;
    private ConstraintLayout editContainer;
    private IStaticEditComponent staticEditComponent;

    /**
     * Photos fed into the template layers. It holds at most filePath, which onCreate adds only
     * when it is non-empty. applyTemplate counts layout layers itself only when this list has
     * exactly one entry.
     */
    private final ArrayList<String> imagePaths = new ArrayList<>();

    private String filePath = null;
    private String savedFilePath = null;
    /**
     * In this class it takes part only in the empty-input check in readIntentExtras.
     */
    private String[] collagePaths = null;
    private EditController editController = null;
    /**
     * Sticker views on the editor, in the order they were added. Its size plus the size of texts
     * is checked against maxStickerCount before a copy is made.
     */
    private final List<StickerView> stickers = new ArrayList<>();
    private StickerView selectedSticker = null;
    /**
     * Ids stored by position alongside stickers. Every index use is bounds-checked against this
     * list, because conditionReady adds stickers without adding ids.
     */
    private final List<String> stickerIds = new ArrayList<>();
    private StickerViewManager stickerComponent;

    private final List<TextElement> texts = new ArrayList<>();
    private TextComponent textComponent;

    /**
     * Cap on stickers plus texts used by onCopy. initTemplateCount sets it to 2, 4, 6 or 8 from
     * the device memory level.
     */
    private int maxStickerCount = 2;
    /**
     * Top of pageStack at the last save. The value -1 means nothing is saved yet, so
     * hasUnsavedEdits is true for every non-negative position.
     */
    private int savedLevel = -1;
    /**
     * Selected template positions, newest on top. onCreate pushes the adapter's starting position,
     * and popTemplateStack never removes that first entry.
     */
    private final Stack<Integer> pageStack = new Stack<>();
    /**
     * Template key reported with the save event. It holds the string "null" until a template is
     * tapped.
     */
    private String currentTemplateName = "null";

    /**
     * Null while the plain photo at position 0 is shown. applyWatermark reads its ratio to place
     * the mark.
     */
    private TemplateItem currentTemplate;
    private TextView networkErrorView;
    private ProgressBar loadingProgress;

    /**
     * Shared by every TextElement that conditionReady adds.
     */
    private final TextCallback textCallback = new TextCallbackAdapter() {
        @Override
        public void conditionReady() {
            super.conditionReady();
        }

        @Override
        public void onTextAdded(TextElement textElement2) {
        }

        @Override
        public void onTextSelected(TextElement textElement2) {
            super.onTextSelected(textElement2);
            // Tapping a text that is being edited hides its rendered text; tapping any other text
            // puts it into edit mode.
            if (textElement2.isTextEditing()) {
                textElement2.setTextVisible(false);
            } else {
                textElement2.setInEdit(true);
            }
        }

        @Override
        public void onTextMoved(TextElement textElement2) {
            super.onTextMoved(textElement2);
            // A moved text is hidden, the same as in the editing case.
            textElement2.setTextVisible(false);
        }

        @Override
        public void onTextDeleted(TextElement textElement2) {
            super.onTextDeleted(textElement2);
            // Removes both the view and the list entry, so the stickers-plus-texts count that
            // limits onCopy drops by one.
            if (textComponent != null) {
                textComponent.removeTextView(editContainer, textElement2);
            }
            texts.remove(textElement2);
        }
    };

    private final StickerEditListener stickerListener = new StickerEditListener() {
        @Override
        public void onBoundsChanged(Rect rect) {
        }

        @Override
        public void onCopy(StickerView sticker) {
            // Example: with maxStickerCount 4, two stickers and two texts give 4 >= 4, so the copy
            // is refused and a toast is shown.
            if (stickers.size() + texts.size() >= maxStickerCount) {
                ToastUtils.show(StPhotoEditorActivity.this, R.string.adedit_edt_tst_stamp_exceed_limit);
                return;
            }
            if (stickerComponent != null) {
                StickerView copy = stickerComponent.copyStickerView(editContainer, sticker);
                // The index is taken before the copy is added, so it refers to the original
                // sticker.
                int i = stickers.indexOf(sticker);
                if (copy == null) {
                    return;
                }
                // The copy becomes the only sticker in edit mode: the previous selection leaves
                // edit mode and selectedSticker then points at the copy.
                copy.setEditable(true);
                copy.setInEdit(true);
                copy.setOnEditListener(stickerListener);
                stickers.add(copy);
                if (null != selectedSticker) {
                    selectedSticker.setInEdit(false);
                }
                selectedSticker = copy;
                // Appends the original's id. The copy was appended to stickers, so when both lists
                // had the same length the copy's id lands at the same index.
                if (i > -1 && i < stickerIds.size()) {
                    stickerIds.add(stickerIds.get(i));
                }
            }
        }

        @Override
        public void onSelect(StickerView sticker) {
            // Moves the tapped sticker's id to the end of stickerIds.
            int i = stickers.indexOf(sticker);
            if (i > -1 && i < stickerIds.size()) {
                String id = stickerIds.get(i);
                stickerIds.remove(i);
                stickerIds.add(id);
            }
            // Only one sticker is in edit mode at a time.
            if (null != selectedSticker) {
                selectedSticker.setInEdit(false);
            }
            sticker.setInEdit(true);
            selectedSticker = sticker;
        }

        @Override
        public void onDelete(StickerView sticker) {
            // The id is removed by index before the sticker leaves the list, because indexOf would
            // return -1 afterwards.
            int i = stickers.indexOf(sticker);
            if (i > -1 && i < stickerIds.size()) {
                stickerIds.remove(i);
            }
            if (stickerComponent != null) {
                stickerComponent.removeStickerView(editContainer, sticker);
            }
            stickers.remove(sticker);
            // Cleared whichever sticker was deleted, even if it was not the selected one.
            selectedSticker = null;
        }
    };

    protected void onBackClicked() {
        // The back handling is skipped when DeviceUtils reports the activity as invalid.
        if (!DeviceUtils.isActivityInvalid(this)) {
            onBackPressed();
        }
    }

    protected void onEffectClicked() {
        // Exports to the temp folder and opens EditorActivity when the export succeeds.
        saveStImage(true);
    }

    protected void onSaveButtonClicked() {
        // Logs the click event before saving or moving on to share.
        reportPreviewSave();
        onSaveClicked();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while setTemplateBusy(true) has disabled adapter clicks, so the screen
        // cannot close during a download or while a template is being applied.
        if (templateAdapter != null && templateAdapter.getClickDisabled()) {
            Log.i("StPhotoEditorActivity", "Template is processing");
            return;
        }

        // Position 0 on top is the plain photo, so back leaves at once. Any other position asks
        // for confirmation first.
        int peek = pageStack.peek();
        if ((peek > 0)) {
            Dialog dialog = AlterDialogUtil.showConfirmDialog(
                this, getResources().getString(R.string.edt_lnl_quitmsg), null, null);

            // Both buttons check the activity again before dismissing. Confirm leaves the screen,
            // and cancel re-enables the nav buttons that onClick disabled.
            dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener((View v) ->
                onQuitConfirmed(dialog, v));
            dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener((View v) ->
                onQuitCancelled(dialog, v));

        } else {
            super.onBackPressed();
        }
    }

    private void onQuitConfirmed(Dialog dialog, View v) {
        if (!DeviceUtils.isActivityInvalid(StPhotoEditorActivity.this)) {
            dialog.dismiss();
            // super.onBackPressed bypasses this class's override, so the busy check and the
            // confirmation are not repeated.
            super.onBackPressed();
        }
    }

    private void onQuitCancelled(Dialog dialog, View v) {
        if (!DeviceUtils.isActivityInvalid(StPhotoEditorActivity.this)) {
            dialog.dismiss();
            setNavEnabled(true);
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Drops taps that ClickGuard treats as too close to the previous one.
        if (ClickGuard.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.st_editor_back:
                // Each action disables the nav buttons first. They are enabled again by onResume,
                // the cancel button of the quit dialog, a save with nothing new, a storage path
                // error, or setTemplateBusy(false).
                setNavEnabled(false);
                onBackClicked();
                break;
            case R.id.st_tv_save:
                setNavEnabled(false);
                onSaveButtonClicked();
                break;
            case R.id.st_editor_effect:
                setNavEnabled(false);
                onEffectClicked();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_photo_st);
        // Runs first because it sets the screen size, filePath and previewRatioFlag, which the
        // code below and adjustPreviewSize read.
        readIntentExtras();
        templateDownloader = StNetWorkEntity.INSTANCE;
        // finish only schedules the activity to close, so the setup below still runs.
        if (TextUtils.isEmpty(AppConfig.rootPath)) {
            finish();
        }
        // Sets maxStickerCount from the device memory before any sticker can be copied.
        initTemplateCount();
        editController = new EditControllerImpl();
        // Marks the session as unsaved until a gallery export succeeds.
        isSaved = false;
        backButton = findViewById(R.id.st_editor_back);
        backButton.setOnClickListener(this);
        effectButton = findViewById(R.id.st_editor_effect);
        effectButton.setOnClickListener(this);
        saveButton = findViewById(R.id.st_tv_save);
        saveButton.setOnClickListener(this);
        showImage = findViewById(R.id.iv_show);
        showImage.setVisibility(View.VISIBLE);
        editContainer = findViewById(R.id.st_edit_container);
        templateLoadingView = findViewById(R.id.pb_select_template_loading);
        networkErrorView = findViewById(R.id.tv_net_error);
        loadingProgress = findViewById(R.id.pb_loading_list);

        if (!TextUtils.isEmpty(filePath)) {
            imagePaths.add(filePath);
        }

        // The full-size decoded bitmap is used for the preview and, when decoding succeeds, is
        // also passed to the template adapter.
        Bitmap sourceBitmap = BitmapFactory.decodeFile(filePath);
        // If decoding fails, imageWidth and imageHeight stay 0. adjustPreviewSize then takes the
        // landscape branch of each case, because a width of 0 is not below a height of 0.
        if (sourceBitmap != null) {
            imageWidth = sourceBitmap.getWidth();
            imageHeight = sourceBitmap.getHeight();
        }

        if (sourceBitmap != null) {
            showImage.setImageBitmap(sourceBitmap);
        }

        if (editController != null) {
            editController.setImagePath(filePath);
        }

        // The listener returns false, so touches on the preview are not consumed.
        showImage.setOnTouchListener(StPhotoEditorActivity::onImageTouch);
        findViewById(R.id.iv_share_tips).setVisibility(View.GONE);

        templateAdapter = new StEditTemplateAdapter();
        // Seeds pageStack with the adapter's starting position, so peek has an entry before the
        // first template tap.
        pageStack.push(templateAdapter.getSelectedPosition());
        templateAdapter.setHasStableIds(true);
        // The adapter's click callback reaches onTemplateSelected through bindTemplateListener.
        templateAdapter.configureListener(this::bindTemplateListener);
        if (sourceBitmap != null) {
            templateAdapter.setOriginBitmap(sourceBitmap);
        }

        templateList = findViewById(R.id.st_rv_template);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        templateList.setLayoutManager(layoutManager);
        // With no item animator, the list does not animate item changes.
        templateList.setItemAnimator(null);
        templateList.setAdapter(templateAdapter);
        // Gives the first item dp_14 on its left, the last item dp_14 on its right, and every
        // inner side dp_4. A list with one item takes the first-item branch, so its right side
        // gets dp_4.
        templateList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int count = ((LinearLayoutManager) parent.getLayoutManager()).getItemCount();
                int itemPos = parent.getChildAdapterPosition(view);
                int left = AppContext.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_4);
                int edgeInset = getResources().getDimensionPixelOffset(R.dimen.dp_14);
                if (itemPos == 0) {
                    outRect.left = edgeInset;
                    outRect.right = left;
                } else if (itemPos == count - 1) {
                    outRect.left = left;
                    outRect.right = edgeInset;
                } else {
                    outRect.left = left;
                    outRect.right = left;
                }
            }
        });

        // Sizes the preview from the screen size and the decoded image size read above.
        adjustPreviewSize(previewRatioFlag);
        staticEditComponent = ComponentFactory.Companion.getInstance().getStaticEditComponent();
        stickerComponent = ComponentFactory.Companion.getInstance().getStickerComponent();
        textComponent = ComponentFactory.Companion.getInstance().getTextComponent();
        // Fonts for template text are resolved through FontResourceProvider.
        textComponent.setTextFontResolver(new FontResourceProvider());
        playerManager = new PlayerManager();
        // playerManager renders into editContainer and later runs the exports started by
        // saveStImage.
        playerManager.init(this);
        playerManager.setContainerView(editContainer);
        // Starts the template list request. It needs loadingProgress, networkErrorView and
        // templateList, which are found above.
        loadTemplates();
    }

    /**
     * Builds the sticker tag as scene id, underscore, resource id. A null scene id is replaced by
     * 150, so resource id 12 gives "150_12". With no sticker the tag is "null".
     */
    private void reportPreviewSave() {
        String sticker = "null";
        if (StickerManager.getInstance().getSticker() != null) {
            sticker = (StickerManager.getInstance().getSticker().scene_id == null ? String.valueOf(150) : StickerManager.getInstance().getSticker().scene_id)
                + "_" + StickerManager.getInstance().getSticker().getRes_id();
        }
        Map<String, String> tags = new HashMap<>();
        tags.put("sticker", sticker);
        tags.put("temple", currentTemplateName);
        OneEventLogger.onEvent(AppContext.getContext(), "preview_save_click", tags);
    }

    private void onSaveClicked() {
        // When nothing has changed since the last save, this goes straight to share, which sends
        // savedFilePath or else the input file. Otherwise the image is exported to the gallery
        // first.
        if (!hasUnsavedEdits()) {
            setNavEnabled(true);
            recordShareAndOpen();
            return;
        }

        if (hasUnsavedEdits()) {
            isSaved = false;
            saveStImage(false);
        }
    }

    /**
     * If toEdit is true, exports to AppConfig.editTempPath for EditorActivity without showing the
     * loading view. If it is false, exports to DCIM/Camera under the storage root, adds the file
     * to the gallery and opens share.
     */
    @SuppressLint("SimpleDateFormat")
    private void saveStImage(final boolean toEdit) {
        if (!toEdit) {
            setLoadingVisible(true);
        }

        // The yyyyMMdd_HHmmss pattern gives an eight-digit date, an underscore and a six-digit
        // time, so two saves within the same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").
            format(new Date(System.currentTimeMillis()));

        String fileName = String.format("SweetSnap_%s_%s.jpg", "ST", timeStamp);
        String saveDir;
        // A null storage root makes the StringBuilder constructor throw NullPointerException. The
        // catch hides the loading view and re-enables nav before returning.
        try {
            saveDir = new StringBuilder(FileUtils.getStorageRoot(AppContext.getContext())).append(File.separator)
                .append("DCIM").append(File.separator).append("Camera").append(File.separator).toString();
        } catch (NullPointerException e) {
            e.printStackTrace();
            setLoadingVisible(false);
            setNavEnabled(true);
            return;
        }
        // A one-element array lets the export callback created below read the chosen path.
        final String[] savePaths = new String[1];
        savePaths[0] = toEdit ? AppConfig.editTempPath + fileName
            : saveDir + fileName;

        if (playerManager != null) {
            // The watermark bitmap and box are set on playerManager before the export starts, when
            // the preference allows it.
            applyWatermark();
            playerManager.setCallback(new ExportCallback() {
                @Override
                public void onExportComplete(boolean success, int errorCode) {
                    // runOnUiThread runs the block at once on the main thread and posts it from
                    // any other thread, so the view updates are safe wherever the export reports.
                    runOnUiThread(() -> {
                        setLoadingVisible(false);
                        Log.d("StPhotoEditorActivity", "saveStImage success : " + success + ", statusCode : " + errorCode);
                        if (success) {
                            if (toEdit) {  //跳转到编辑
                                Intent intent = new Intent(StPhotoEditorActivity.this, EditorActivity.class);
                                intent.setData(Uri.fromFile(new File(savePaths[0])));
                                // Tells the editor whether the current state was already saved to
                                // the gallery.
                                intent.putExtra("INTENT_PARAM_PHOTO_SAVED", !hasUnsavedEdits());
                                startForResultCallback(intent, result -> {
                                    if (result != null && result.getResultCode() == RESULT_OK) {
                                        if (result.getData() != null && result.getData().hasExtra("INTENT_PARAM_PHOTO_SAVED")
                                            && result.getData().getBooleanExtra("INTENT_PARAM_PHOTO_SAVED", false)) {
                                            // When the editor reports a save, the current
                                            // selection is marked as saved, so hasUnsavedEdits
                                            // becomes false for it.
                                            savedLevel = pageStack.peek();
                                        }
                                    }
                                });
                            } else {
                                // Adds the file to the gallery and also asks the media scanner to
                                // index it.
                                MediaExporter.addToGallery(getApplicationContext(), savePaths[0]);
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.fromFile(new File(savePaths[0]));
                                intent.setData(uri);
                                sendBroadcast(intent);
                                // Records the save: savedLevel takes the current selection and
                                // savedFilePath takes the exported file, which openShareScreen
                                // sends.
                                isSaved = true;
                                savedLevel = pageStack.peek();
                                savedFilePath = savePaths[0];
                                recordShareAndOpen();
                            }
                        }
                    });
                }

                @Override
                public void onExportStart() {
                    Log.d("StPhotoEditorActivity", "saveStImage start");
                }
            });
            // The input path is passed only while position 0 is on top, that is, when no template
            // is applied. Otherwise an empty source string is passed.
            playerManager.exportImage(pageStack.peek() == 0 ? filePath : "", savePaths[0], toEdit);
        }
    }

    /**
     * Starts from width = screenWidth minus dp_68 and dp_124, and height = screenHeight. Each
     * branch either caps the height at that width and scales the width by the branch ratio, or
     * sets the width to screenHeight. Example: on a 1080x2400 screen where the two dimens take 400
     * px, width is 680. Flag 1640 with a landscape image gives height 2400*1080/2400 = 1080, which
     * is above 680, so height becomes 680 and width becomes 680*2400/1080 = 1511.
     */
    private void adjustPreviewSize(int previewRatioFlag) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) showImage.getLayoutParams();
        int width = screenWidth - getResources().getDimensionPixelOffset(R.dimen.dp_68)
            - getResources().getDimensionPixelOffset(R.dimen.dp_124);
        int height = screenHeight;
        switch (previewRatioFlag) {
            case 1640:
                if (imageWidth >= imageHeight) {
                    height = (int) (screenHeight * 1.0f * screenWidth / screenHeight);
                    if (height > width) {
                        int newWidth = (int) (width * 1.0f * screenHeight / screenWidth);
                        height = width;
                        width = newWidth;
                    } else
                        width = screenHeight;
                } else {
                    // Same screen with a portrait image: height 2400*2400/1080 = 5333 is above
                    // 680, so height becomes 680 and width becomes 680*1080/2400 = 306.
                    height = (int) (screenHeight * 1.0f * screenHeight / screenWidth);
                    if (height > width) {
                        int newWidth = (int) (width * 1.0f * screenWidth / screenHeight);
                        height = width;
                        width = newWidth;
                    } else
                        width = screenHeight;
                }
                break;
            case 1639:
                // Same screen: a portrait image gives 2400*4/3 = 3200, above 680, so the size is
                // 680 high and 680*3/4 = 510 wide. A landscape image gives 1800, so the width
                // becomes 906.
                if (imageWidth < imageHeight) {
                    height = (int) (screenHeight * 1.0f * 4.0f / 3.0f);
                    if (height > width) {
                        int newWidth = (int) (width * 1.0f * 3.0f / 4.0f);
                        height = width;
                        width = newWidth;
                    } else
                        width = screenHeight;
                } else {
                    height = (int) (screenHeight * 1.0f * 3.0f / 4.0f);
                    if (height > width) {
                        int newWidth = (int) (width * 1.0f * 4.0f / 3.0f);
                        height = width;
                        width = newWidth;
                    } else
                        width = screenHeight;
                }
                break;
            case 1638:
                // The height starts as screenHeight. When it exceeds the width, the height is set
                // to the width, giving for example 680x680.
                if (height > width) {
                    height = width;
                } else
                    width = screenHeight;
                break;
            // Any other flag leaves the preview at 0x0.
            default:
                width = 0;
                height = 0;
                break;
        }
        layoutParams.width = width;
        layoutParams.height = height;
        showImage.setLayoutParams(layoutParams);
    }

    private void applyWatermark() {
        // With watermarks turned off, playerManager is not touched here.
        if (!AppPrefs.isWatermarkEnabled()) {
            return;
        }

        Watermark watermark = new Watermark.Builder(R.drawable.ic_water_mark, R.drawable.ic_water_mark).build();
        if (watermark != null) {
            Bitmap bitmap = watermark.getImage(getResources());
            // Default box, kept when no template is applied. A template with any ratio other than
            // "1:1" moves the box down by 0.058, which is the box's own height.
            RectF rectF = new RectF(0.02f, 0.857f, 0.358f, 0.915f);
            if (currentTemplate != null) {
                if (TextUtils.equals("1:1", currentTemplate.getVideoRatio())) {
                    rectF = new RectF(0.02f, 0.857f, 0.358f, 0.915f);
                } else {
                    rectF = new RectF(0.02f, 0.915f, 0.358f, 0.973f);
                }
            }
            playerManager.setBitmap(bitmap);
            playerManager.setRect(rectF);
        }
    }

    private void setLoadingVisible(final boolean isVisible) {
        // templateLoadingView is shown both while a template is processed and during a gallery
        // save.
        if (templateLoadingView != null) {
            templateLoadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void recordShareAndOpen() {
        // Increments the share_photo_num user property and runs the pre-share step of ShareHelper,
        // then opens share unless the activity is finishing.
        UserPropertyManager.getInstance().updateCountProperty(getApplicationContext(), "share_photo_num");
        ShareHelper.beforeShare(this);
        if (!isFinishing()) {
            openShareScreen();
        }
    }

    private void openShareScreen() {
        Intent intent = new Intent();
        intent.setClass(this, ShareActivity.class);
        // The share screen receives the last file saved to the gallery by saveStImage, or
        // filePath, the input image, when none was saved.
        String sharePath = savedFilePath != null ? savedFilePath : filePath;
        intent.putExtra("share_file_path", sharePath);
        intent.putExtra("key_from_activity", "normal");
        intent.setData(Uri.fromFile(new File(sharePath)));
        startForResult(intent);
    }

    /**
     * Null is returned in place of Unit, so this method can serve as a Kotlin function value.
     */
    private Unit bindTemplateListener(StEditTemplateAdapter.ListenerBuilder builder) {
        if (builder != null) {
            builder.onClick(this::onTemplateSelected);
        }
        return null;
    }

    private Unit onTemplateSelected(Integer position, TemplateItem item) {
        selectTemplate(position, item);
        return null;
    }

    private void selectTemplate(final int itemPosition, TemplateItem itemBean) {
        // The position is pushed before anything can fail, and failure paths pop it again through
        // popTemplateStack.
        pageStack.push(itemPosition);
        currentTemplateName = itemBean.getTemplateKey();
        // Position 0 shows the plain photo with no download, no loading view and no busy state.
        if (itemPosition == 0) {
            if (showImage != null) {
                showImage.setVisibility(View.VISIBLE);
            }

            if (editContainer != null) {
                editContainer.setVisibility(View.GONE);
            }

            currentTemplate = null;
            return;
        }

        currentTemplate = itemBean;
        // The loading view and busy state stay on until applyTemplate, the effect pass in
        // conditionReady, or a download error clears them.
        setLoadingVisible(true);
        setTemplateBusy(true);
        String rootPath = TemplateFileUtils.buildTemplatePath(this, itemBean.getTemplateKey(), itemBean.getPackageUrl());
        // A missing package is downloaded first. An existing package goes straight to resource
        // handling with an empty but non-null zip path, so a non-null resDep takes the
        // resource-download branch.
        if (!TemplateUtilsKt.isTemplateExist(rootPath)) {
            downloadTemplate(rootPath, itemBean);
        } else {
            if (itemBean.getExtraObject() != null) {
                // 包含res资源，需要下载res资源
                if (getPackageName().equals("com.cydelor.justshot")) {
                    postTemplateReadyMainPkg(rootPath, itemBean, itemBean.getExtraObject().getResDep(), "");
                } else {
                    postTemplateReadyOtherPkg(rootPath, itemBean, itemBean.getExtraObject().getResDep(), "");
                }
            } else {
                if (getPackageName().equals("com.cydelor.justshot")) {
                    postTemplateReadyMainPkg(rootPath, itemBean, null, "");
                } else {
                    postTemplateReadyOtherPkg(rootPath, itemBean, null, "");
                }
            }
        }
    }

    /**
     * Downloads the 7z package into rootPath. When it finishes, the same package-name and resDep
     * routing as in selectTemplate runs with the downloaded path. The package size is narrowed to
     * int for the downloader.
     */
    private void downloadTemplate(String rootPath, TemplateItem itemBean) {
        long startTime = System.currentTimeMillis();
        if (templateDownloader != null) {
            templateDownloader.download(
                String.valueOf(itemBean.getId()),
                UrlUtils.getFullUrl(this, itemBean.getPackageUrl()),
                rootPath,
                (int) itemBean.getPackageSize(),
                DownLoadType._7Z,
                new DownloadListener() {
                    @Override
                    public void onFinish(final String path) {
                        Log.d("StPhotoEditorActivity", "download finish...");
                        if (itemBean.getExtraObject() != null) {
                            if (getPackageName().equals("com.cydelor.justshot")) {
                                postTemplateReadyMainPkg(rootPath, itemBean, itemBean.getExtraObject().getResDep(), path);
                            } else {
                                postTemplateReadyOtherPkg(rootPath, itemBean, itemBean.getExtraObject().getResDep(), path);
                            }
                        } else {
                            if (getPackageName().equals("com.cydelor.justshot")) {
                                postTemplateReadyMainPkg(rootPath, itemBean, null, path);
                            } else {
                                postTemplateReadyOtherPkg(rootPath, itemBean, null, path);
                            }
                        }
                    }

                    @Override
                    public void onConnectFailed(String message) {
                        Log.d("StPhotoEditorActivity", "onConnectFailed : $error");
                        // A connection failure is reported at once, unlike the delayed timeout in
                        // onFailure.
                        handler.post(() -> onNetworkError());
                    }

                    @Override
                    public void onProgress(int persent) {
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.d("StPhotoEditorActivity", "download failure: $error");
                        // Show the timeout message no earlier than one minute after the download started.
                        long left = 60 * 1000 - (System.currentTimeMillis() - startTime);
                        // Example: a failure after 20000 ms gives left = 40000, so the message
                        // appears 40 s later. A failure after 70000 ms gives -10000, which is
                        // clamped to 0.
                        handler.postDelayed(() -> onTimeout(), left < 0 ? 0 : left);
                    }

                    @Override
                    public void onStart() {
                        Log.d("StPhotoEditorActivity", "download start...");
                    }

                    // Both error paths unblock clicks, hide the loading view and pop the stack, so
                    // the adapter reselects the previous template.
                    private void onNetworkError() {
                        ToastUtils.show(StPhotoEditorActivity.this, R.string.adedit_common_network_error);
                        setTemplateBusy(false);
                        setLoadingVisible(false);
                        popTemplateStack();
                    }

                    private void onTimeout() {
                        ToastUtils.show(StPhotoEditorActivity.this, R.string.str_download_timeout);
                        setTemplateBusy(false);
                        setLoadingVisible(false);
                        popTemplateStack();
                    }
                });
        }
    }

    private void setTemplateBusy(boolean isTemplateBusy) {
        // Blocks or unblocks adapter clicks and sets the nav buttons to the opposite state.
        // Nothing changes when there is no adapter.
        if (templateAdapter != null) {
            templateAdapter.setClickDisabled(isTemplateBusy);
            setNavEnabled(!isTemplateBusy);
        }
    }

    private void readIntentExtras() {
        // The screen size is read here, before adjustPreviewSize uses it.
        screenWidth = AppConfig.getScreenSize().width;
        screenHeight = AppConfig.getScreenSize().height;

        Intent intent = getIntent();
        previewRatioFlag = intent.getIntExtra("preview_ratio_flag", 1640);
        if (intent.hasExtra("file_path")) {
            filePath = intent.getStringExtra("file_path");
        }

        if (intent.hasExtra("key_collage_paths")) {
            collagePaths = intent.getStringArrayExtra("key_collage_paths");
        }

        if (intent.hasExtra("volume_take")) {
            boolean isVolumeTake = intent.getBooleanExtra("volume_take", false);
            // The VolumeTakeFlag instance is not stored; only its construction with the extra's
            // value happens here.
            new VolumeTakeFlag(isVolumeTake);
        }

        // Input counts as missing only when filePath is empty and collagePaths is null or empty. A
        // toast is then shown and finish is requested.
        if (TextUtils.isEmpty(filePath) && (collagePaths == null || collagePaths.length <= 0)) {
            ToastUtil.show(this, getResources().getString(R.string.invalid_file));
            finish();
        }
    }

    private void loadTemplates() {
        // All three list states are hidden first so only one shows: the error view when offline,
        // otherwise the progress view until a callback switches to the error view or the list.
        // onResume calls this again while the error view is visible.
        setNetErrorVisible(false);
        setTemplateListVisible(false);
        setProgressVisible(false);
        if (!NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
            setNetErrorVisible(true);
            return;
        }
        setProgressVisible(true);

        TemplateSourceManager.Companion.getInstance().loadTemplateList(
            AppContext.getContext(),
            this::showInitError,
            this::onTemplatesLoaded);
    }

    private Unit showInitError(String error) {
        Log.e("StPhotoEditorActivity", "initData failed: " + error);
        setProgressVisible(false);
        setNetErrorVisible(true);

        return null;
    }

    private Unit onTemplatesLoaded(List<TemplateGroup> groupList) {
        ArrayList<TemplateItem> list = new ArrayList<>();
        // Flattens all groups into one list in group order. A group with a null resource list
        // makes requireNonNull throw.
        for (TemplateGroup group : groupList) {
            list.addAll(Objects.requireNonNull(group.getResourceList()));
        }
        if (templateAdapter != null) {
            templateAdapter.setItems(list);
        }

        setProgressVisible(false);
        setTemplateListVisible(true);

        return null;
    }

    private void setProgressVisible(boolean isVisible) {
        if (loadingProgress != null) {
            loadingProgress.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void setTemplateListVisible(boolean isVisible) {
        if (templateList != null) {
            templateList.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void setNetErrorVisible(boolean isVisible) {
        if (networkErrorView != null) {
            networkErrorView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isNetErrorShown() {
        return networkErrorView != null && networkErrorView.getVisibility() == View.VISIBLE;
    }

    private void initTemplateCount() {
        int memDevice = MemoryUtils.getDeviceLevel(AppContext.getContext());
        long totalMem = MemoryUtils.getTotalMemory(AppContext.getContext());
        // Level -1 falls back to total memory in MB, which is bytes divided by 1048576. For
        // example, 300 MB is not below 200 but is below 400, which gives 6. Levels 0 to 3 map to
        // 2, 4, 6 and 8, and any other level keeps the current value.
        long totalMegMem = totalMem / (1024 * 1024);
        switch (memDevice) {
            case -1:
                if (totalMegMem < 150) {
                    maxStickerCount = 2;
                } else if (totalMegMem < 200) {
                    maxStickerCount = 4;
                } else if (totalMegMem < 400) {
                    maxStickerCount = 6;
                } else {
                    maxStickerCount = 8;
                }
                break;
            case 0:
                maxStickerCount = 2;
                break;
            case 1:
                maxStickerCount = 4;
                break;
            case 2:
                maxStickerCount = 6;
                break;
            case 3:
                maxStickerCount = 8;
                break;
            default:
                break;
        }
    }

    private void popTemplateStack() {
        // Needs at least two entries so the seed pushed in onCreate stays. Example: a stack of [0,
        // 3, 5] becomes [0, 3], and the adapter reselects position 3.
        if (pageStack.size() < 2 || templateAdapter == null) {
            return;
        }

        pageStack.pop();
        templateAdapter.selectPosition(pageStack.peek());
    }

    private void postTemplateReadyMainPkg(final String rootPath, final TemplateItem itemBean, List<String> resData, String zipPath) {
        // A non-null resData together with a non-null zip path fetches the extra resources before
        // applying. Otherwise the template is applied at once. Both routes go through
        // runOnUiThread.
        if (resData != null && zipPath != null) {
            runOnUiThread(() -> downloadResAndApply(resData, rootPath, itemBean));
        } else {
            Log.i("StPhotoEditorActivity", "postSuccessAfterResDownload");
            runOnUiThread(() -> applyDownloadedTemplate(rootPath, itemBean));
        }
    }

    private void postTemplateReadyOtherPkg(final String rootPath, final TemplateItem itemBean, List<String> resData, String path) {
        // Makes the same choice as postTemplateReadyMainPkg, but resources come through
        // TemplateSourceManager.
        if (resData != null && path != null) {
            runOnUiThread(() -> downloadResAndApplyFromSource(resData, rootPath, itemBean));
        } else {
            Log.i("StPhotoEditorActivity", "postSuccessAfterResDownload");
            runOnUiThread(() -> applyUnzippedTemplate(rootPath, itemBean));
        }
    }

    private void downloadResAndApplyFromSource(List<String> resData, final String rootPath, final TemplateItem itemBean) {
        // Each resData entry is JSON for a ResBean. Entries that fail to parse are skipped, and
        // paths that FontUtils already resolves locally are left out. The map is keyed by path, so
        // duplicate paths collapse into one.
        HashMap<String, Pair<Integer, String>> resList = new HashMap<>();
        for (String resJson : resData) {
            ResBean resBean = GsonHelper.INSTANCE.fromJson(resJson, ResBean.class);
            if (resBean != null) {
                if (FontUtils.Companion.getFontPath(this, resBean.getPath()) == null) {
                    resList.put(resBean.getPath(), new Pair<>(Integer.valueOf(resBean.getType()), ""));
                }
            }
        }

        // The request runs whenever resData has entries, even if all of them were skipped above.
        // With no entries the template is applied directly.
        if (!resData.isEmpty()) {
            TemplateSourceManager.Companion.getInstance().downloadResources(this, UrlUtils.resHost, resList, new IMultiDownloadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish(List<ResourceState> list) {
                    Log.i("StPhotoEditorActivity", "requestMultieRemoteRes finish !");
                    Log.i("StPhotoEditorActivity", list != null ? list.toString() : "null");
                    // The states are only logged, and the template is applied whatever each
                    // resource's outcome.
                    if (!CollectionUtils.isEmpty(list)) {
                        for (ResourceState info : list) {
                            if (info.getState() == ResourceDownloadState.ZIP_SUCCESS) {
                                Log.i("StPhotoEditorActivity", "requestMultieRemoteRes ZIP_SUCCESS !");
                            }
                        }
                    }

                    runOnUiThread(() -> applyResult(rootPath, itemBean));
                }

                @Override
                public void onProgress(String uniqueName, int progressIndex) {
                }

                private void applyResult(final String rootPath, final TemplateItem itemBean) {
                    applyTemplate(rootPath, itemBean);
                }
            });
        } else {
            runOnUiThread(() -> applyReadyTemplate(rootPath, itemBean));
        }
    }

    private void applyReadyTemplate(final String rootPath, final TemplateItem itemBean) {
        applyTemplate(rootPath, itemBean);
    }

    private void downloadResAndApply(List<String> resData, final String rootPath, final TemplateItem itemBean) {
        // Builds the same path map as downloadResAndApplyFromSource but requests it through
        // IResComponent. With no component or no entries, the template is applied directly.
        IResComponent resComponent = ComponentFactory.Companion.getInstance().getResComponent();
        HashMap<String, Pair<Integer, String>> resList = new HashMap<>();
        for (String resJson : resData) {
            ResBean resBean = GsonHelper.INSTANCE.fromJson(resJson, ResBean.class);
            if (resBean != null) {
                if (FontUtils.Companion.getFontPath(this, resBean.getPath()) == null) {
                    resList.put(resBean.getPath(), new Pair<>(Integer.valueOf(resBean.getType()), ""));
                }
            }
        }

        if (!resData.isEmpty() && resComponent != null) {
            resComponent.requestMultieRemoteRes(this, 1, resList, new IMultiDownloadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish(List<ResourceState> list) {
                    Log.i("StPhotoEditorActivity", "requestMultieRemoteRes finish !");
                    Log.i("StPhotoEditorActivity", list != null ? list.toString() : "null");
                    if (!CollectionUtils.isEmpty(list)) {
                        for (ResourceState info : list) {
                            if (info.getState() == ResourceDownloadState.ZIP_SUCCESS) {
                                Log.i("StPhotoEditorActivity", "requestMultieRemoteRes ZIP_SUCCESS !");
                            }
                        }
                    }

                    runOnUiThread(() -> applyResult(rootPath, itemBean));
                }

                @Override
                public void onProgress(String uniqueName, int progressIndex) {
                }

                private void applyResult(final String rootPath, final TemplateItem itemBean) {
                    applyTemplate(rootPath, itemBean);
                }
            });
        } else {
            runOnUiThread(() -> applyLoadedTemplate(rootPath, itemBean));
        }
    }

    private void applyLoadedTemplate(final String rootPath, final TemplateItem itemBean) {
        applyTemplate(rootPath, itemBean);
    }

    private void applyUnzippedTemplate(final String rootPath, final TemplateItem itemBean) {
        applyTemplate(rootPath, itemBean);
    }

    private void applyDownloadedTemplate(final String rootPath, final TemplateItem itemBean) {
        applyTemplate(rootPath, itemBean);
    }

    /**
     * Validates the template, sizes editContainer and clears it, then defers initStaticEdit until
     * the next layout pass so that getWidth and getHeight return the new size.
     */
    private void applyTemplate(final String rootPath, final TemplateItem itemBean) {
        int elementCount = 0;
        // If getPageCount throws, the count stays 0 and the checks below handle it.
        try {
            elementCount = itemBean.getPageCount();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Layers are counted from layout.json only when there is exactly one input photo, the page
        // count is zero, no download is running for rootPath, and the file is present.
        if (imagePaths.size() == 1 && elementCount == 0 && !StNetWorkEntity.INSTANCE.isDownloading(rootPath) && isTemplateResourceReady(rootPath)) {
            elementCount = TemplateUtilsKt.countEditableMediaLayers(this, rootPath + "/layout.json");
        }
        // Zero elements, or an absolute path without layout.json, rolls the selection back: the
        // loading view is hidden, the previous template is reselected and clicks are unblocked,
        // in that order.
        if (elementCount == 0 || !isTemplateResourceReady(rootPath)) {
            Log.e("StPhotoEditorActivity", "elementCount is 0 or layout.json is missing");
            setLoadingVisible(false);
            popTemplateStack();
            setTemplateBusy(false);
            return;
        }

        ViewGroup.LayoutParams containerParams = editContainer.getLayoutParams();
        String ratio = itemBean.getVideoRatio();
        int width = screenWidth - getResources().getDimensionPixelOffset(R.dimen.dp_68)
            - getResources().getDimensionPixelOffset(R.dimen.dp_124);
        int height;
        // Example with width 680 and screenHeight 2400: "1:1" gives 680x680. If screenHeight were
        // 500, both sides would become 500.
        if (!TextUtils.isEmpty(ratio) && "1:1".equals(ratio)) {
            if (screenHeight > width) {
                height = width;
            } else {
                height = screenHeight;
                width = height;
            }
        } else {
            // For other ratios, height = screenHeight / DEFAULT_RATIO, rounded by adding 0.5. If
            // that exceeds the width, the height becomes the width and the width becomes width *
            // DEFAULT_RATIO, rounded. Otherwise the width becomes screenHeight.
            float defaultRatio = TemplateConfig.DEFAULT_RATIO;
            height = (int) (screenHeight / defaultRatio + 0.5F);
            if (height > width) {
                height = width;
                width = (int) (width * defaultRatio + 0.5F);
            } else {
                width = screenHeight;
            }
        }
        containerParams.width = width;
        containerParams.height = height;
        editContainer.setLayoutParams(containerParams);

        if (showImage != null) {
            showImage.setVisibility(View.GONE);
        }

        // Views from any earlier template, including texts and stickers, are removed before the
        // new template is built.
        editContainer.removeAllViews();
        editContainer.setVisibility(View.VISIBLE);
        if (isTemplateResourceReady(rootPath)) {
            // The listener removes itself on its first call, so initStaticEdit runs once per
            // apply.
            editContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    initStaticEdit(rootPath, itemBean);
                    editContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Paths that do not start with "/" count as ready without a file check. Absolute paths are
     * ready only when layout.json exists under them.
     */
    private boolean isTemplateResourceReady(String rootPath) {
        Log.d("StPhotoEditorActivity", "rootPath: " + rootPath);
        if (!rootPath.startsWith("/")) {
            return true;
        }
        boolean isReady = !TextUtils.isEmpty(rootPath);
        isReady = isReady && new File(rootPath + "/layout.json").exists();
        Log.d("StPhotoEditorActivity", "isResourceReady: " + isReady);
        return isReady;
    }

    private void initStaticEdit(final String rootPath, final TemplateItem itemBean) {
        // The container has been measured by now, because this runs from a layout listener.
        final int width = editContainer.getWidth();
        final int height = editContainer.getHeight();
        String unityDeviceId = AppSetIdHelper.getInstance().getAppSetId();
        // The template key passes through Integer.valueOf, so a key such as "007" becomes "7" and
        // a non-numeric key throws NumberFormatException. A null app set id becomes an empty
        // string.
        final StaticEditConfig config = new StaticEditConfig(
            this,
            rootPath,
            false,
            String.valueOf(Integer.valueOf(itemBean.getTemplateKey())),
            null,
            true,
            width,
            height,
            true,
            ProcessMode.LOOSE,
            (FrameLayout) findViewById(R.id.fl_1px),
            false,
            80,
            1,
            true,
            0,
            0,
            10000,
            true,
            unityDeviceId == null ? "" : unityDeviceId);

        if (staticEditComponent != null) {
            // The previous template's source is cleared. The callback is set before setConfig so
            // it is in place for whatever setConfig reports.
            staticEditComponent.clearSource();
            staticEditComponent.setCallback(new IStaticEditCallback() {
                @Override
                public void conditionReady() {
                    // If the activity is finishing or the container is gone, only the busy state
                    // is cleared.
                    if (isFinishing() || editContainer == null) {
                        setTemplateBusy(false);
                        return;
                    }

                    // The lists are emptied to match the container, which applyTemplate has
                    // already cleared of views.
                    texts.clear();
                    stickers.clear();
                    ConstraintLayout.LayoutParams params;
                    View view = staticEditComponent.getStaticEditView();
                    // The edit view fills the container at its current size and is pinned on all
                    // four sides.
                    params = new ConstraintLayout.LayoutParams(editContainer.getWidth(), editContainer.getHeight());
                    params.leftToLeft = editContainer.getId();
                    params.rightToRight = editContainer.getId();
                    params.topToTop = editContainer.getId();
                    params.bottomToBottom = editContainer.getId();
                    if (view != null) {
                        // A View that has a parent cannot be added to another one, and addView
                        // would throw IllegalStateException, so it is detached first.
                        if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        editContainer.addView(view, params);
                        view.requestLayout();
                    }

                    List<IDynamicTextConfig> textConfigs = staticEditComponent.getDynamicTextConfig();
                    if (textConfigs != null) {
                        // Template texts are added as elements that ignore touch and have no
                        // selection, and they share textCallback. They count toward the limit in
                        // onCopy.
                        for (IDynamicTextConfig config : textConfigs) {
                            config.setFromEditor(false);
                            if (textComponent == null || editContainer == null) {
                                continue;
                            }
                            TextElement textView = textComponent.addTextElement(editContainer, config);
                            if (textView != null) {
                                textView.setHandleTouch(false);
                                textView.clearSelection();
                                textView.setOnTextCallback(textCallback);
                                texts.add(textView);
                            }
                        }
                    }

                    List<IStickerConfig> stickerSourceConfigs = staticEditComponent.getStickerConfig();
                    if (stickerSourceConfigs != null) {
                        // Template stickers are not editable. Each one becomes selectedSticker in
                        // turn, so the last one ends up selected, and no ids are added to
                        // stickerIds for them.
                        for (IStickerConfig config : stickerSourceConfigs) {
                            StickerView sticker = stickerComponent.createStickerView(editContainer, config);
                            if (sticker != null) {
                                sticker.setEditable(false);
                                sticker.setOnEditListener(stickerListener);
                                stickers.add(sticker);
                                selectedSticker = sticker;
                            }
                        }
                    }

                    // Hands the input photo list to the layers before the effect pass starts.
                    staticEditComponent.setBitmapToLayer(imagePaths);
                    // Loading is cleared after the effect pass, on success once layers are scanned.
                    // Layer scanning runs on the thread pool, and the UI update is posted back
                    // with runOnUiThread.
                    staticEditComponent.autoProcessEffect(b -> {
                        if (b) {
                            ThreadPool.getInstance().execute(this::replaceLayerBitmaps);
                        } else {
                            runOnUiThread(() -> finishLoading());
                        }

                        return null;
                    });
                }

                // Runs on the thread pool. It walks the replaceable layers that have a non-empty
                // id, fetches each bitmap and, when the bitmap is not recycled, the layer's cell
                // view. It then posts finishLoading to the main thread.
                private void replaceLayerBitmaps() {
                    List<ILayerImageData> layerData = staticEditComponent.getLayerData();
                    for (int i = 0; i < layerData.size(); i++) {
                        ILayerImageData layer = layerData.get(i);
                        if (layer != null && layer.canReplace()) {
                            String layerId = layer.getId();
                            if (!TextUtils.isEmpty(layerId)) {
                                Bitmap bitmap = staticEditComponent.getLayerBitmap(layerId, 0, 0);

                                if (bitmap != null && !bitmap.isRecycled()) {
                                    staticEditComponent.getCellViewViaLayerId(layerId);
                                }
                            }
                        }
                    }
                    runOnUiThread(() -> finishLoading());
                }

                // Ends template processing by hiding the loading view and unblocking clicks and
                // nav.
                private void finishLoading() {
                    setLoadingVisible(false);
                    setTemplateBusy(false);
                }

                @Override
                public void editAbleMediaLayerClicked(String layerId) {
                }

                @Override
                public void startHandleEffect() {
                }

                @Override
                public void finishHandleEffect() {
                }

                @Override
                public void clickEmptyCellToAddImg(String layerId) {
                }

                @Override
                public void deleteCellImg(String layerId) {
                }

                @Override
                public void finisSwapLayers(String dragId, String targetId) {
                }
            });

            staticEditComponent.setConfig(config);
        } else {
            // Without a static edit component the busy state is cleared, and the loading view is
            // left as it is.
            setTemplateBusy(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        OneEventLogger.onEventWithParam(AppContext.getContext(), "preview_show", "from", "photo");
        // Retries the template list only while the error view is showing.
        if (isNetErrorShown()) {
            loadTemplates();
        }

        if (editController != null) {
            editController.onResume();
        }

        // Sticker playback resumes here and is stopped in onPause.
        for (StickerView stickerView : stickers) {
            stickerView.play();
        }

        for (TextElement textElement : texts) {
            textElement.release();
        }

        // Re-enables nav, which covers returning from the editor or the share screen after onClick
        // disabled it.
        setNavEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (editController != null) {
            editController.onPause();
        }

        for (StickerView stickerView : stickers) {
            stickerView.stop();
        }

        for (TextElement textElement : texts) {
            textElement.stopEdit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets StNetWorkEntity.INSTANCE, the downloader this activity also holds as
        // templateDownloader.
        StNetWorkEntity.INSTANCE.reset();
        // Only a gallery save sets isSaved, so a save reported by the editor alone does not
        // trigger onSaved.
        if (editController != null && isSaved) {
            editController.onSaved();
        }

        if (editController != null) {
            editController.destroy();
        }

        for (TextElement textElement : texts) {
            textElement.destroy();
        }

        if (playerManager != null) {
            playerManager.clearCallback();
        }

        StaticEditCache.Companion.getInstance().clear();

        if (staticEditComponent != null) {
            staticEditComponent.clearSource();
        }

        // The stack is cleared, and the temporary folders are emptied on the thread pool.
        pageStack.clear();
        clearCacheAsync();
    }

    private void clearCacheAsync() {
        ThreadPool.getInstance().execute(StPhotoEditorActivity::clearResourceDirs);
    }

    /**
     * Because the method is static, the queued task holds no reference to the destroyed activity.
     */
    private static void clearResourceDirs() {
        TemplateFileUtils.clearDirectory(AppConfig.editTempPath);
        TemplateFileUtils.clearDirectory(AppConfig.cachePath);
        TemplateFileUtils.clearDirectory(AppConfig.tempPath);
    }

    /**
     * True when the selection on top differs from the one last saved. For example, saving at
     * position 3 and then picking 5 gives 5 != 3, so it is true; picking 3 again makes it false.
     */
    private boolean hasUnsavedEdits() {
        return pageStack.peek() != savedLevel;
    }

    private static boolean onImageTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Each button is checked for null, so this can be called before the views are found.
     */
    protected void setNavEnabled(final boolean isEnable) {
        if (null != backButton) {
            backButton.setEnabled(isEnable);
        }
        if (null != saveButton) {
            saveButton.setEnabled(isEnable);
        }
        if (null != effectButton) {
            effectButton.setEnabled(isEnable);
        }
    }

}

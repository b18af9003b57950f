/*
 * Builds the photo editor's main screen. The top bar holds back, save, undo and redo buttons. The
 * bottom bar holds two horizontal lists: a main tool row, and a submenu row whose items follow the
 * chosen main tab. A main item either swaps the submenu items and plays a short bounce, or opens
 * an edit panel through enterEditMode with a numeric code; submenu items open panels the same way,
 * and each choice is reported to the click and event trackers. Undo, redo and the before/after
 * view read bitmaps from the editor's EditState, push them into the engine and then refresh the
 * navigation buttons. Save requests go out as a message on a Handler that the host supplies
 * through setHandler.
 */
package com.cydelor.advanceeditor.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.AdvanceEditor;
import com.cydelor.advanceditor.editbase.EditState;
import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.track.ClickTracker;
import com.cydelor.advanceditor.editbase.track.EventTracker;
import com.cydelor.advanceditor.editbase.util.ScreenUtil;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.advanceeditor.R;
import com.cydelor.advanceeditor.adapter.MainOptionAdapter;
import com.cydelor.advanceeditor.adapter.SubMenuAdapter;
import com.cydelor.advanceeditor.bean.MenuItemBean;
import com.cydelor.advanceeditor.bean.MenuTabs;
import com.cydelor.common.utils.DensityUtil;

/**
 * Acts as the click listener only for the back and save buttons; undo and redo are wired through
 * method references instead.
 */
public class EditorViewMain extends EditorViewBase implements View.OnClickListener {

    private RecyclerView mainOptionList = null;
    private RecyclerView subMenuList = null;

    private MainOptionAdapter mainOptionAdapter;
    private SubMenuAdapter subMenuAdapter;

    /**
     * Read from the callback once in initViews; when true, the save button is never looked up or
     * wired.
     */
    private boolean hideSaveButton = false;
    /**
     * Built by the first startTipShake and reused by later calls; it is set back to null whenever
     * it is cancelled, so the next start builds a fresh one.
     */
    private AnimatorSet shakeAnimatorSet = null;
    private EditorViewMainCallback callback = null;
    /**
     * Adapter position of the last tab that filled the submenu, reapplied by restoreSelectedTab;
     * items that open a panel directly leave it unchanged.
     */
    private int selectedTab = 0;
    /**
     * Latch for refreshNavButtons: while true, undo and redo stay hidden, until the first refresh
     * at which undo is possible.
     */
    private boolean firstLoad = true;
    /**
     * Null until setHandler is called; onClick and onWindowFocusChanged send or post through it.
     */
    private Handler handler;
    private ImageView backButton;
    private ImageView saveButton;
    public RelativeLayout tipsLayout;
    /**
     * Undo step recorded by captureEditState; it stays -1 until a save has been captured.
     */
    private int savedEditState = -1;

    public EditorViewMain(Context context, EditorConfig config) {
        super(context, config, 0);
        // The callback must be known before initViews, which asks it whether to hide save; a
        // context that does not implement the interface leaves it null, and the save button is
        // then shown.
        if (context instanceof EditorViewMainCallback) {
            callback = (EditorViewMainCallback) context;
        }
        initViews();
    }

    public EditorViewMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof EditorViewMainCallback) {
            callback = (EditorViewMainCallback) context;
        }
        initViews();
    }

    /**
     * INVISIBLE rather than GONE keeps both panels' space in the layout, so the image area does
     * not resize while they are hidden.
     */
    public void hideContent() {
        bottomPanel.setVisibility(INVISIBLE);
        topPanel.setVisibility(INVISIBLE);
    }

    public void showContent() {
        bottomPanel.setVisibility(VISIBLE);
        topPanel.setVisibility(VISIBLE);
    }

    @Override
    protected void inflateLayout() {
        inflate(getContext(), R.layout.adedit_editor_view_main, this);
    }

    /**
     * Keyframes 0, -6dp, 0, +6dp, 0, -6dp, 0 on translationX are spread evenly over 1500 ms with a
     * linear interpolator after a 1000 ms delay; at density 3 that is an 18 px swing each way. If
     * the set already exists, it is simply started again.
     */
    private void startTipShake() {
        if (shakeAnimatorSet == null) {
            shakeAnimatorSet = new AnimatorSet();
            final ObjectAnimator animator = ObjectAnimator.ofFloat(tipsLayout, "translationX",
                    0, -DensityUtil.dpToPx(context, 6.0F) * 1.0F, 0,
                    DensityUtil.dpToPx(context, 6.0F) * 1.0F, 0,
                    -DensityUtil.dpToPx(context, 6.0F) * 1.0F, 0);
            animator.setStartDelay(1000);
            animator.setRepeatMode(ObjectAnimator.RESTART);
            shakeAnimatorSet.setInterpolator(new LinearInterpolator());
            shakeAnimatorSet.setDuration(1500);
            shakeAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Chains the next shake while the banner is shown. Both callers set the banner
                    // to GONE before cancelling, and AnimatorSet reports an end after a cancel, so
                    // this check keeps a cancelled shake from restarting.
                    if (tipsLayout.getVisibility() == VISIBLE) {
                        startTipShake();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            shakeAnimatorSet.play(animator);
            shakeAnimatorSet.start();
        } else {
            shakeAnimatorSet.start();
        }
    }

    /**
     * Drops the submenu 8 dp and fades it out over 100 ms, then moves it back up over 250 ms while
     * fading it in over 150 ms, giving a short bounce after its items change.
     */
    private void bounceSubMenu() {
        subMenuList.animate().translationYBy(DensityUtil.dpToPx(context, 8.0F)).alpha(0f).setDuration(100).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The view's property animator is shared, so the listener is cleared here; if it
                // stayed set, it would fire again when these return animations end and the bounce
                // would repeat.
                subMenuList.animate().translationYBy(-DensityUtil.dpToPx(context, 8.0F)).setDuration(250).setListener(null).start();
                subMenuList.animate().alpha(1f).setDuration(150).setListener(null).start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).start();
    }

    /**
     * Linear scan that returns the first index whose id matches, or -1 when nothing matches or the
     * array is empty.
     */
    private int indexOfItem(MenuItemBean items[], int id) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    @SuppressLint("NonConstantResourceId")
    private void onMainOptionSelected(int position, int item) {

        if (item == R.id.editor_button_human) {
            if (null != subMenuAdapter) {
                subMenuAdapter.setItems(MenuTabs.portraitItems);
                bounceSubMenu();
                ClickTracker.track(getContext(), "PicEditPage_Portrait_click");
                EventTracker.trackItemClick(getContext(), "editpage_item_action_click", "Portrait");
            }
            selectedTab = position;
        } else if (item == R.id.editor_button_editor) {
            if (null != subMenuAdapter) {
                subMenuAdapter.setItems(MenuTabs.editItems);
                bounceSubMenu();
                ClickTracker.track(getContext(), "PicEditPage_Edit_click");
                EventTracker.trackItemClick(getContext(), "editpage_item_action_click", "edit");
            }
            selectedTab = position;
        } else if (item == R.id.editor_button_filter) {
            showPanel(4);
            ClickTracker.track(getContext(), "edit_filter_button_click");
            EventTracker.trackItemClick(getContext(), "editpage_item_action_click", "filter");
        } else if (item == R.id.editor_button_font) {
            showPanel(21);
            ClickTracker.track(getContext(), "edit_text_click");
            EventTracker.trackItemClick(getContext(), "editpage_item_action_click", "text");
        } else if (item == R.id.editor_button_sticker) {
            if (null != subMenuAdapter) {
                subMenuAdapter.setItems(MenuTabs.stickerItems);
                bounceSubMenu();
                ClickTracker.track(getContext(), "edit_sticker_click");
                EventTracker.trackItemClick(getContext(), "editpage_item_action_click", "sticker");
            }
            selectedTab = position;
        } else if (item == R.id.editor_button_graffiti) {
            showPanel(22);
            ClickTracker.track(getContext(), "edit_brushes_click");
            EventTracker.trackItemClick(getContext(), "editpage_item_action_click", "brush");
        } else if (item == R.id.editor_button_magic) {
            showPanel(23);
            ClickTracker.track(getContext(), "edit_magic_click");
            EventTracker.trackItemClick(getContext(), "editpage_item_action_click", "magic");
        } else if (item == R.id.editor_button_template) {
            showPanel(11);
            ClickTracker.track(getContext(), "edit_templates_click");
            EventTracker.trackItemClick(getContext(), "editpage_item_action_click", "template");
        }
    }

    @Override
    protected void setupExtra() {

    }

    @SuppressLint("NonConstantResourceId")
    private void onAdjustOptionSelected(int item) {
        // which starts at -1, so an id with no branch fails the guard below and neither opens a
        // panel nor tracks anything.
        int which = -1;
        String trackerEventName = "";
        String subEventName = "";
        if (item == R.id.editor_button_crop) {
            which = 5;
            trackerEventName = "EditPage_Adjust_click";
        } else if (item == R.id.editor_button_rotate) {
            which = 20;
            trackerEventName = "EditPage_Adjust_click";
        } else if (item == R.id.editor_button_enhance) {
            which = 41;
            trackerEventName = "PicEditPage_Adjust_click";
        } else if (item == R.id.editor_button_inpaint) {
            which = 50;
            trackerEventName = "PicEditPage_Remover_click";
        } else if (item == R.id.editor_button_background) {
            which = 16;
            trackerEventName = "PicEditPage_BG_click";
        } else if (item == R.id.editor_button_boken) {
            which = 48;
            trackerEventName = "PicEditPage_boken_click";
        } else if (item == R.id.editor_button_blur) {
            which = 42;
            trackerEventName = "PicEditPage_blur_click";
        } else if (item == R.id.editor_button_dynamic_sticker) {
            // The two sticker kinds report through trackTypeChoice and do not set either event
            // name.
            which = 3;
            EventTracker.trackTypeChoice(getContext(), "PicEditPage_stickerPage_typechoose", "Dynamic");
        } else if (item == R.id.editor_button_stamp) {
            which = 2;
            EventTracker.trackTypeChoice(getContext(), "PicEditPage_stickerPage_typechoose", "static");
        } else if (item == R.id.editor_button_one_key_beauty) {
            which = 24;
            trackerEventName = "PortraitPage_oneclick_click";
            subEventName = "oneclick";
        } else if (item == R.id.editor_button_auto_beauty) {
            which = 52;
            trackerEventName = "Portrait_Auto_click";
            subEventName = "auto";
        } else if (item == R.id.editor_button_manual_beauty) {
            which = 53;
            trackerEventName = "Portrait_Manual_click";
            subEventName = "manual";
        } else if (item == R.id.editor_button_makeup) {
            which = 49;
            trackerEventName = "Portrait_Makeup_click";
            subEventName = "makeup";
        } else if (item == R.id.editor_button_reshape) {
            which = 54;
            trackerEventName = "Portrait_bodytuner_click";
            subEventName = "body";
        }

        if (which >= 0) {
            showPanel(which);
            ClickTracker.track(getContext(), trackerEventName);
            EventTracker.trackSubItemClick(getContext(), "editpage_item_action_click", subEventName);
        }
    }

    private void onUndoClick(View v) {
        // undo returns the previous bitmap, or null when there is nothing to undo; on null the
        // image is left alone, but the buttons are still refreshed.
        Bitmap history = engine.getEditor().getEditState().undo();
        if (null != history) {
            engine.getEditor().reset();
            engine.setBitmap(history);
            editView.invalidate();
        }
        refreshNavButtons();
    }

    private void onRedoClick(View v) {
        // Mirror of onUndoClick, using redo.
        Bitmap history = engine.getEditor().getEditState().redo();
        if (null != history) {
            engine.getEditor().reset();
            engine.setBitmap(history);
            editView.invalidate();
        }
        refreshNavButtons();
    }

    @SuppressLint({"NonConstantResourceId", "NotifyDataSetChanged"})
    private void setItemNewFlag(int id, boolean isNew) {
        MenuItemBean items[] = MenuTabs.mainItems;
        int index = indexOfItem(items, id);
        if (index != -1) {
            items[index].tagType = isNew ? 2 : 1;
            if (null != mainOptionAdapter) {
                mainOptionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Without an engine there is nothing to edit, so the request is dropped silently.
     */
    private void showPanel(int which) {
        if (engine == null) {
            return;
        }
        enterEditMode(which);
    }

    /**
     * Order matters here. The bottom layout must be inflated before its lists are looked up, the
     * submenu adapter must exist before setEditorTagIcon can notify it, and the callback must be
     * asked before the top layout decides whether to wire save.
     */
    private void initViews() {
        /* Top */
        topPanel.removeAllViews();
        inflate(getContext(), R.layout.editor_panel_main_bottom, bottomPanel);

        setupExtra();

        // The banner is optional in the layout; when present, its visibility comes from the tip
        // setting for the key edit_beautys.
        if (null != (tipsLayout = findViewById(R.id.editor_panel_tips))) {
            if (AdvanceEditor.getInstance().isTipEnabled("edit_beautys")) {
                tipsLayout.setVisibility(VISIBLE);
            } else {
                tipsLayout.setVisibility(GONE);
            }
        }

        /* Bottom */
        mainOptionList = findViewById(R.id.recyclerview_editmain_option);
        mainOptionList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mainOptionAdapter = new MainOptionAdapter();
        mainOptionAdapter.setOnItemClickListener(this::onMainOptionSelected);
        mainOptionList.setAdapter(mainOptionAdapter);
        mainOptionList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The first item gets dp_18 on its left; every item gets dp_20 on its right.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = getResources().getDimensionPixelOffset(R.dimen.dp_18);
                }
                outRect.right = getResources().getDimensionPixelOffset(R.dimen.dp_20);
            }
        });

        subMenuList = findViewById(R.id.recyclerview_editmain_submenu_option);
        subMenuList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        subMenuAdapter = new SubMenuAdapter();
        subMenuAdapter.setOnItemClickListener(this::onAdjustOptionSelected);
        subMenuList.setAdapter(subMenuAdapter);
        // Any scroll state change, even the start of a drag, dismisses the tip banner and stops
        // its shake.
        mainOptionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                tipsLayout.setVisibility(GONE);
                if (shakeAnimatorSet != null && shakeAnimatorSet.isRunning()) {
                    shakeAnimatorSet.cancel();
                    shakeAnimatorSet = null;
                }
            }
        });
        subMenuList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (null != subMenuAdapter) {
                    // With five or more items, the row scrolls with fixed gaps: dp_12 before the
                    // first item and dp_8 after each one.
                    if (subMenuAdapter.getItemCount() >= 5) {
                        if (parent.getChildAdapterPosition(view) == 0) {
                            outRect.left = getResources().getDimensionPixelOffset(R.dimen.dp_12);
                        }
                        outRect.right = getResources().getDimensionPixelOffset(R.dimen.dp_8);
                    } else {
                        // Few items: center them by splitting the leftover width between both ends
                        int count = subMenuAdapter.getItemCount();
                        // Example at density 3 on a 1080 px screen with 3 items: 1080 - 3*192 -
                        // 2*60 = 384, so the first item gets 192 px on its left and the last gets
                        // 192 px on its right. With a single item, max is 0 and position 0 takes
                        // the first branch, so its right gap is dp_20.
                        float surplus = ScreenUtil.getScreenWidth() - count
                                * getResources().getDimension(R.dimen.dp_64) - (count - 1)
                                * getResources().getDimension(R.dimen.dp_20);
                        int max = count - 1;
                        if (parent.getChildAdapterPosition(view) == 0) {
                            outRect.left = (int) (surplus / 2);
                            outRect.right = getResources().getDimensionPixelOffset(R.dimen.dp_20);
                        } else if (parent.getChildAdapterPosition(view) > 0 && parent.getChildAdapterPosition(view) < max) {
                            outRect.right = getResources().getDimensionPixelOffset(R.dimen.dp_20);
                        } else if (parent.getChildAdapterPosition(view) == max) {
                            outRect.right = (int) (surplus / 2);
                        }
                    }
                }
            }
        });

        /* Origin */
        originButton.setVisibility(GONE);

        /* Top */
        if (null != callback) {
            // The callback is asked only once, here; later changes in the host are not picked up.
            hideSaveButton = callback.shouldHideSave();
        }
        inflate(getContext(), R.layout.editor_panel_main_top, topPanel);

        setEditorTagIcon();

        // When save is hidden, its button stays unwired and saveButton remains null.
        if (!hideSaveButton) {
            saveButton = findViewById(R.id.editor_button_save);
            saveButton.setOnClickListener(this);
        }
        backButton = findViewById(R.id.editor_button_back);
        backButton.setOnClickListener(this);
        previousButton.setOnClickListener(this::onUndoClick);
        nextButton.setOnClickListener(this::onRedoClick);

        // Sets the starting state: with nothing to undo yet, firstLoad keeps both arrows hidden.
        refreshNavButtons();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Back leaves through the base class goBack; save is not handled here but is sent to the
        // host as message 12290 on the handler.
        if (v.getId() == R.id.editor_button_back) {
            goBack(-1);

        } else if (v.getId() == R.id.editor_button_save) {
            handler.sendEmptyMessage(12290);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs both when focus is gained and when it is lost. Posting defers the shake until after
        // this callback returns, and nothing happens until a handler has been set.
        if (tipsLayout.getVisibility() == VISIBLE && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startTipShake();
                }
            });
        }
    }

    public void refreshNavButtons() {
        // Example: on first load with no history, both arrows are GONE. After the first edit,
        // canUndo is true, firstLoad flips to false, and the arrows stay visible from then on,
        // even after undoing back to the start.
        if (firstLoad && !engine.getEditor().getEditState().canUndo()) {
            previousButton.setVisibility(GONE);
            nextButton.setVisibility(GONE);
        } else {
            firstLoad = false;
            previousButton.setVisibility(VISIBLE);
            nextButton.setVisibility(VISIBLE);
        }
        setPreviousEnable(engine.getEditor().getEditState().canUndo());
        setNextEnable(engine.getEditor().getEditState().canRedo());
        // The before/after button is shown only when there is something to undo.
        setOriginEnable(engine.getEditor().getEditState().canUndo());
    }

    @Override
    public boolean hasUnsavedChanges() {
        if (engine != null && engine.getEditor() != null && engine.getEditor().getEditState() != null) {
            EditState editState = engine.getEditor().getEditState();
            // Counts as unsaved if the step has moved since captureEditState or the state reports
            // a modification; a missing engine, editor or state counts as no changes.
            return (editState.getStep() != savedEditState) || editState.isModified();
        }
        return false;
    }

    @Override
    public boolean handleBack() {
        // Back first dismisses a visible tip banner and consumes the event by returning true. Only
        // when no banner is shown does it hide the back control and return false, so the caller
        // handles the event.
        if (tipsLayout.getVisibility() == VISIBLE) {
            tipsLayout.setVisibility(View.GONE);
            if (shakeAnimatorSet != null && shakeAnimatorSet.isRunning()) {
                shakeAnimatorSet.cancel();
                shakeAnimatorSet = null;
            }
            return true;
        }

        setBackVisible(false);
        return false;
    }

    public void setEditorFilterNewIcon(boolean isNew) {
        setItemNewFlag(R.id.editor_button_filter, isNew);
    }

    /**
     * Resets tags in the static portrait list. Brighteyes shows the new tag when tool 9 is flagged
     * new; the other three are set hidden. The submenu is refreshed only if at least one of the
     * four ids was found.
     */
    public void setEditorTagIcon() {
        MenuItemBean items[] = MenuTabs.portraitItems;
        boolean isChanged = false;
        int index = indexOfItem(items, R.id.editor_button_brighteyes);
        if (index != -1) {
            items[index].tagType = AdvanceEditor.getInstance().isToolNew(9) ? 2 : 1;
            isChanged = true;
        }
        index = indexOfItem(items, R.id.editor_button_facesoften);
        if (index != -1) {
            items[index].tagType = 1;
            isChanged = true;
        }
        index = indexOfItem(items, R.id.editor_button_reshape);
        if (index != -1) {
            items[index].tagType = 1;
            isChanged = true;
        }
        index = indexOfItem(items, R.id.editor_button_teethwhiten);
        if (index != -1) {
            isChanged = true;
            items[index].tagType = 1;
        }

        if (isChanged && null != subMenuAdapter) {
            subMenuAdapter.notifyDataSetChanged();
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Changes only the arrow image; the click listener stays attached either way, and onRedoClick
     * handles an empty redo through the null check.
     */
    public void setNextEnable(boolean enable) {
        if (enable) {
            nextButton.setImageResource(R.drawable.adedit_editor_next_press);
        } else {
            nextButton.setImageResource(R.drawable.adedit_editor_next_normal);
        }
    }

    public void setOriginEnable(boolean enable) {
        originButton.setVisibility(enable ? VISIBLE : GONE);
        originButton.setEnabled(enable);
    }

    @Override
    protected void setOriginal(boolean isOriginal) {
        // True hides the overlay view and loads getBitmap(true) from the edit state; false shows
        // the overlay and loads getBitmap(false). A null bitmap leaves the image unchanged.
        if ((null != originButton) && (null != originalView)) {
            originButton.setVisibility(VISIBLE);
            if (isOriginal) {
                originalView.setVisibility(INVISIBLE);
                System.currentTimeMillis();
            } else {
                originalView.setVisibility(VISIBLE); // 点松开时显示原始的图
            }
            Bitmap result = engine.getEditor().getEditState().getBitmap(isOriginal);
            if (null != result) {
                engine.setBitmap(result);
                editView.invalidate();
            }
        }
    }

    /**
     * Same image-only switch as setNextEnable, applied to the undo arrow.
     */
    public void setPreviousEnable(boolean enable) {
        if (enable) {
            previousButton.setImageResource(R.drawable.adedit_editor_previous_press);
        } else {
            previousButton.setImageResource(R.drawable.adedit_editor_previous_normal);
        }
    }

    /**
     * Takes a tab code, not a position: 0 selects position 0 with portrait items, 3 selects
     * position 1 with edit items, and any other value does nothing.
     */
    public void setSelectTab(int tab) {
        if (tab == 0) {
            mainOptionAdapter.setSelectedPosition(0);
            if (null != subMenuAdapter) {
                subMenuAdapter.setItems(MenuTabs.portraitItems);
            }
            selectedTab = 0;
        } else if (tab == 3) {
            mainOptionAdapter.setSelectedPosition(1);
            if (null != subMenuAdapter) {
                subMenuAdapter.setItems(MenuTabs.editItems);
            }
            selectedTab = 1;
        }
    }

    @Override
    public void captureEditState() {
        EditState editState = engine.getEditor().getEditState();
        // The step is recorded before markSaved so that hasUnsavedChanges compares later steps
        // against this one.
        savedEditState = editState.getStep();
        editState.markSaved();
    }

    @Override
    public void restoreSelectedTab() {
        // Reapplies the tab stored by onMainOptionSelected or setSelectTab after the base class
        // restores its own state; this is skipped if the adapter is not built yet.
        super.restoreSelectedTab();
        if (mainOptionAdapter != null) {
            mainOptionAdapter.setSelectedPosition(selectedTab);
        }
    }


    /**
     * Implemented by the hosting Context, which the constructors detect with instanceof.
     */
    public interface EditorViewMainCallback {
        boolean shouldHideSave();
    }

}

/*
 * Sizes a ConstraintLayout to hold a template preview and fills it with the static edit
 * component's view. bindContainer must run first. It stores the container, sets its size from the
 * screen width and the ratio, and fires onCreate once after the next layout pass. startStaticEdit
 * then builds a StaticEditConfig from the container's measured width and height, attaches a
 * callback and hands the config to the component. When the component reports conditionReady, its
 * view is placed in the container, isReady is set and onReady runs.
 */
package com.cydelor.justshot.templateedit.camera;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydelor.AppConfig;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.justshot.templateedit.common.EditConstants;
import com.cydelor.util.AppSetIdHelper;
import com.cydelor.util.BannerFactory;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.static_edit.IStaticEditCallback;
import com.calnonex.component.base.component.static_edit.IStaticEditComponent;
import com.calnonex.component.base.component.static_edit.IStaticEditConfig;
import com.calnonex.component.base.component.static_edit.ProcessMode;
import com.calnonex.component.staticedit.bean.StaticEditConfig;

/**
 * @descri 模板加载辅助类
 * @packgename com.cydelor.justshot.templateedit.camera
 */
public class StaticEditHelper {
    /**
     * Template id passed into the StaticEditConfig; fixed for the life of the helper.
     */
    private final String templateId;
    /**
     * Created lazily by startStaticEdit, and while it is non-null further startStaticEdit calls do
     * nothing. If the factory returns null it stays null, so a later call tries again.
     */
    private IStaticEditComponent component;
    /**
     * Set by bindContainer. startStaticEdit reads its size, so calling startStaticEdit before
     * bindContainer fails on a null container.
     */
    private ConstraintLayout container;
    /**
     * Becomes true in conditionReady whenever a container is bound, even if the view could not be
     * attached.
     */
    private boolean isReady;
    public StaticEditHelper(String templateId){
        this.templateId = templateId;
    }
    public void startStaticEdit(Activity activity, int processId, int zOrder, FrameLayout staticContainer, final Runnable onReady){
        if(component == null){
            String appSetId = AppSetIdHelper.getInstance().getAppSetId();
            // Width and height come from the container, so it must already be laid out, as it is
            // inside bindContainer's onCreate, or the config gets zero sizes. A null app set id is
            // sent as an empty string.
            StaticEditConfig staticEdit = new StaticEditConfig(activity, templateId, false, String.valueOf(processId), null, true, container.getWidth(), container.getHeight(), false, ProcessMode.LOOSE, staticContainer, false, zOrder, 1, true, 0, 0, 10000, true, appSetId == null ? "" : appSetId);
            component = ComponentFactory.Companion.getInstance().getStaticEditComponent();
            if(component!=null){
                // Only conditionReady does work; the other callbacks are left empty.
                component.setCallback(new IStaticEditCallback() {
                    @Override
                    public void clickEmptyCellToAddImg(@NonNull String layerId) {

                    }


                    @Override
                    public void deleteCellImg(@NonNull String layerId) {

                    }

                    @Override
                    public void editAbleMediaLayerClicked(@NonNull String layerId) {

                    }

                    @Override
                    public void finisSwapLayers(@NonNull String dragId, @NonNull String targetId) {

                    }

                    @Override
                    public void conditionReady() {
                        LogUtil.e("StaticEditHelper", "Condition ready!");
                        if(container!=null){
                            View view = component.getStaticEditView();
                            if(view!=null){
                                // A finishing activity gets no view attached, but isReady and
                                // onReady below still proceed.
                                if (!activity.isFinishing()) {
                                    // constrain the edit view to all sides of the container
                                    ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(container.getWidth(), container.getHeight());
                                    lp.leftToLeft = container.getId();
                                    lp.rightToRight = container.getId();
                                    lp.topToTop = container.getId();
                                    lp.bottomToBottom = container.getId();
                                    // Removing first lets a repeated ready signal re-add the view
                                    // with fresh params; adding a view that already has this
                                    // parent would throw IllegalStateException.
                                    container.removeView(view);
                                    container.addView(view, lp);
                                    view.requestLayout();
                                }
                            }
                            isReady = true;
                            if(onReady!=null) {
                                onReady.run();
                            }
                        }
                    }

                    @Override
                    public void finishHandleEffect() {
                    }

                    @Override
                    public void startHandleEffect() {
                    }
                });
                LogUtil.e("StaticEditHelper", "Edit Component config!");
                // The mask color goes on the config before setConfig so the component receives it
                // with the rest.
                staticEdit.setMaskColor(BannerFactory.ACCENT_COLOR);
                component.setConfig(staticEdit);
            }
        }
    }

    /**
     * 配置容器
     * @param container
     * @param ratio
     * @param onCreate
     */
    public void bindContainer(ConstraintLayout container, String ratio, Runnable onCreate){
        this.container = container;
        // The listener removes itself on its first call, so onCreate runs once, after the layout
        // that applies the size set below, when getWidth and getHeight hold real values.
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                container.removeOnLayoutChangeListener(this);
                if(onCreate!=null) {
                    onCreate.run();
                }
            }
        });
        ViewGroup.LayoutParams containerNew = container.getLayoutParams();
        int marginScreenWidth = AppConfig.getInstance().screenWidth;
        // Both branches start from half the screen width, e.g. 540 px on a 1080 px screen.
        int perWidth = AppConfig.getInstance().screenWidth/2;
        // Any ratio other than exactly "1:1", including null or empty, uses
        // EditConstants.ASPECT_RATIO: on a 1080 px screen, height is 540 and width is 540 ×
        // ASPECT_RATIO rounded to the nearest pixel by the + 0.5f.
        if (TextUtils.isEmpty(ratio) || !"1:1".equals(ratio)) {
            containerNew.height = perWidth;
            containerNew.width = (int) (perWidth * EditConstants.ASPECT_RATIO + 0.5f);
            // If that width passes the screen width, width is clamped to the screen and height is
            // recomputed from it so the ratio holds.
            if (containerNew.width > marginScreenWidth) {
                containerNew.width = marginScreenWidth;
                containerNew.height = (int) (marginScreenWidth / EditConstants.ASPECT_RATIO + 0.5f);
            }
        } else {
            // Square case: width and height both equal half the screen width.
            containerNew.height = perWidth;
            containerNew.width = perWidth;
            if(containerNew.width > marginScreenWidth){
                containerNew.width = marginScreenWidth;
                containerNew.height = marginScreenWidth;
            }
        }
        // Setting the params requests a new layout, which reaches the listener added above.
        container.setLayoutParams(containerNew);
    }
}

package com.cydelor.justshot.templateedit.camera;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calnonex.component.base.component.static_edit.ActionType;
import com.cydelor.justshot.template.bean.TemplateItem;
import com.cydelor.justshot.templateedit.bean.CloudBean;
import com.cydelor.justshot.templateedit.manager.TemplateEditManager;
import com.cydelor.justshot.templateedit.utils.TemplateEditUtils;

/**
 * Prepares the template of the edit camera: lays its static edit view into the preview container
 * and tells which cloud edit (init type) and style the captured photo goes on to.
 */
public class CloudStyleHelper {
    private final FrameLayout adContainer;
    private final String path;
    private final int templateId;
    private StaticEditHelper editHelper;
    private boolean ready;

    public CloudStyleHelper(FrameLayout adContainer, String path, int templateId) {
        this.adContainer = adContainer;
        this.path = path;
        this.templateId = templateId;
    }

    /** Sets the template's edit view up in container once the container is laid out. */
    public void bind(ConstraintLayout container, Activity activity, String aspectRatio) {
        editHelper = new StaticEditHelper(String.valueOf(templateId));
        editHelper.bindContainer(container, aspectRatio,
                () -> editHelper.startStaticEdit(activity, templateId, 0, adContainer, this::onReady));
    }

    private void onReady() {
        ready = true;
        TemplateDownloadState.INSTANCE.setStatus(1);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The cloud edit of the current template, from its effect type: 6 age, 7 gender, 10 cartoon
     * (GAN or whole cartoon) and 5 for every other style.
     */
    public int getInitType() {
        TemplateItem item = TemplateEditManager.getInstance().getTemplate();
        String effect = item == null || item.getExtraObject() == null ? null : item.getExtraObject().getEffectsType();
        if ("ageTrans".equals(effect)) {
            return 6;
        }
        if ("genderTrans".equals(effect)) {
            return 7;
        }
        if ("ganStyle".equals(effect) || ActionType.WHOLE_CARTOON.getType().equals(effect)) {
            return 10;
        }
        return 5;
    }

    /** The style of the current template, or null when none is chosen. */
    public CloudBean getCloudStylePath() {
        TemplateItem item = TemplateEditManager.getInstance().getTemplate();
        return item == null ? null : TemplateEditUtils.INSTANCE.buildCloudBean(item, null, false, false);
    }
}

package com.cydelor.justshot.templateedit.camera;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.static_edit.ActionType;
import com.cydelor.justshot.template.bean.TemplateItem;
import com.cydelor.justshot.templateedit.bean.CloudBean;
import com.cydelor.justshot.templateedit.manager.TemplateEditManager;
import com.cydelor.justshot.templateedit.utils.TemplateEditUtils;

import java.io.File;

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

    /**
     * Sets the template's edit view up in container once the container is laid out, from the
     * template's folder (path). On a first visit the folder comes with the download, so it is set
     * up again then.
     */
    public void bind(ConstraintLayout container, Activity activity, String aspectRatio) {
        // The static edit component is shared: the template that an earlier screen left in it
        // (its view still in that screen's container) is cleared, as the photo editor does.
        ComponentFactory.Companion.getInstance().getStaticEditComponent().clearSource();
        editHelper = new StaticEditHelper(path);
        ResourceDownloader.setWaiting(new File(path, "layout.json").isFile() ? null
                : () -> onPackage(container, activity, aspectRatio));
        editHelper.bindContainer(container, aspectRatio,
                () -> editHelper.startStaticEdit(activity, templateId, 0, adContainer, this::onReady));
    }

    /** The package is there: the template is set up, or the wait ends where it can't be. */
    private void onPackage(ConstraintLayout container, Activity activity, String aspectRatio) {
        if (activity.isDestroyed() || !new File(path, "layout.json").isFile()) {
            ResourceDownloader.setWaiting(null);
            TemplateDownloadState.INSTANCE.setPending(false);
            return;
        }
        bind(container, activity, aspectRatio);
    }

    /** A photo or album pick waiting for the template goes on (status other than 1, as the camera reads it). */
    private void onReady() {
        ready = true;
        TemplateDownloadState.INSTANCE.setStatus(0);
        TemplateDownloadState.INSTANCE.setPending(false);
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

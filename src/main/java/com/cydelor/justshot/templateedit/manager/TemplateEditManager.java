package com.cydelor.justshot.templateedit.manager;

import com.cydelor.justshot.template.bean.TemplateItem;

/**
 * Holds the template the user is editing, so every screen of the template flow (camera, album,
 * crop, processing) works on the same one.
 */
public final class TemplateEditManager {
    private static final TemplateEditManager INSTANCE = new TemplateEditManager();

    private TemplateItem template;

    private TemplateEditManager() {
    }

    public static TemplateEditManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setTemplate(TemplateItem template) {
        this.template = template;
    }

    /** The current template, or null before one was chosen. */
    public synchronized TemplateItem getTemplate() {
        return template;
    }
}

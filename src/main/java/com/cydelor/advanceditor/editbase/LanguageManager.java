package com.cydelor.advanceditor.editbase;

import android.content.Context;

import com.cydelor.resource.LocaleUtil;

import java.util.Locale;

/** The language the user chose for the app, for names shown in the editor. */
public final class LanguageManager {
    private static final LanguageManager INSTANCE = new LanguageManager();

    private LanguageManager() {
    }

    public static LanguageManager getInstance() {
        return INSTANCE;
    }

    /** The chosen locale (the system's when none was chosen); null before the editor has a context. */
    public Locale getLocale() {
        Context context = AdvanceEditor.getInstance().getAppContext();
        return context == null ? null : LocaleUtil.getCurrentLocale(context);
    }
}

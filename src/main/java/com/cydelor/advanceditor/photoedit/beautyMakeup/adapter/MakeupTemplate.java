package com.cydelor.advanceditor.photoedit.beautyMakeup.adapter;

import com.cydelor.advanceditor.editbase.engine.MakeupType;

/** A makeup of one kind: its title and the asset folder of its colours (null: no makeup of that kind). */
public class MakeupTemplate {
    public final String mRoot;
    public final String mTitle;
    private final MakeupType type;

    public MakeupTemplate(MakeupType type, String root, String title) {
        this.type = type;
        this.mRoot = root;
        this.mTitle = title;
    }

    public MakeupType getType() {
        return type;
    }
}

package com.cydelor.advanceditor.editbase.util;

import android.content.Context;

import com.cydelor.advanceditor.editbase.AdvanceEditor;

/** Whether a paid resource category may be used: subscribers have every category unlocked. */
public final class CategoryUtils {
    private CategoryUtils() {
    }

    public static boolean isUnlocked(Context context, String category) {
        return AdvanceEditor.getInstance().isUnlocked();
    }
}

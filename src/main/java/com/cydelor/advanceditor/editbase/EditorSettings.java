package com.cydelor.advanceditor.editbase;

import java.util.LinkedHashSet;
import java.util.Set;

/** The editor's standing for the user: subscription, and the resources used while editing. */
public final class EditorSettings {
    private static final EditorSettings INSTANCE = new EditorSettings();
    private final Set<String> usedResources = new LinkedHashSet<>();

    private EditorSettings() {
    }

    public static EditorSettings getInstance() {
        return INSTANCE;
    }

    public boolean isVip() {
        return AdvanceEditor.getInstance().isUnlocked();
    }

    public synchronized void addUsedResource(String path) {
        usedResources.add(path);
    }
}

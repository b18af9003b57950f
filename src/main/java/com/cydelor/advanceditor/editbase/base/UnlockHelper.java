package com.cydelor.advanceditor.editbase.base;

import com.cydelor.advanceditor.editbase.AdvanceEditor;

/** Says whether locked resources of a panel must be unlocked before its result is kept. */
public class UnlockHelper {
    /** Subscribers have everything unlocked; others unlock every scene. */
    public boolean needShowUnlock(int scene, int unlockType) {
        return !AdvanceEditor.getInstance().isUnlocked();
    }
}

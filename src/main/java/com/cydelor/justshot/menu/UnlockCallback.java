package com.cydelor.justshot.menu;

/** Run once a locked camera item has been unlocked. */
public interface UnlockCallback {
    void onUnlocked();
}

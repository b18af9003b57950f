/*
 * Tracks one pending volume-key press as a flag set at construction. hasPendingVolumeKey reports
 * it without clearing it. consumeVolumeKey clears it on the first volume up or down and returns
 * true only that once.
 */
package com.cydelor.justshot.camera;

import android.view.KeyEvent;

public class VolumeKeyHandler {

    private boolean pending;

    public VolumeKeyHandler(boolean pending){
        this.pending = pending;
    }

    public boolean hasPendingVolumeKey(int keyCode, KeyEvent event){
        if(keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) return false;
        return pending;
    }

    public boolean consumeVolumeKey(int keyCode, KeyEvent event){
        if(keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                || !pending) return  false;
        pending = false;
        return  true;
    }
}

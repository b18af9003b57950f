/*
 * Copies text to the system clipboard through one shared instance and confirms the copy with a
 * toast. The clipboard service is fetched lazily from the application context. copyText adds a
 * one-shot change listener before it sets the clip, so the toast appears when the clipboard
 * reports the change rather than when the call returns.
 */
package com.cydelor.justshot.manager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.cydelor.AppConfig;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.util.ToastUtil;

import sweetsnap.lite.snapchat.R;

public class CopyPasteManager {
    private ClipboardManager clipboardManager;
    private static volatile CopyPasteManager instance;

    /**
     * Lazily creates the shared instance on the first call; later calls return the same object.
     */
    public static CopyPasteManager getInstance() {
        if (instance == null) {
            synchronized (CopyPasteManager.class) {
                instance = new CopyPasteManager();
            }
        }
        return instance;
    }

    public ClipboardManager getClipboardManager() {
        if (clipboardManager == null) {
            // Looked up from AppConfig's application context rather than a caller's context, then
            // cached for later calls.
            clipboardManager = (ClipboardManager) AppConfig.getInstance().appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        return clipboardManager;
    }

    public void copyText(Context context, String url) {
        // The clip has a null label; only the text is stored.
        ClipData clip = ClipData.newPlainText(null, url);
        // Show the toast once, when the clipboard actually reports the change
        getClipboardManager().addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                // The listener removes itself on its first notification, so later clipboard
                // changes do not show the toast again.
                getClipboardManager().removePrimaryClipChangedListener(this);
                LogUtil.logDebug("CopyPasteManager", "onPrimaryClipChanged()");
                ToastUtil.show(context, R.string.copied);
            }
        });
        // Set after the listener is added, so the change this call causes is the one that triggers
        // it.
        getClipboardManager().setPrimaryClip(clip);
    }
}

/*
 * Copies plain text to the system clipboard and shows a "copied" toast once the clipboard reports
 * the change. One shared instance lazily fetches the ClipboardManager from the application context
 * kept in AppPreferences, so the caller's context is used only for the toast.
 */
package com.cydelor.justshot.support;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.justshot.AppPreferences;

import sweetsnap.lite.snapchat.R;

public class ClipboardHelper {
    private static volatile ClipboardHelper instance;
    private ClipboardManager clipboardManager;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ClipboardHelper getInstance() {
        if (instance == null) {
            synchronized (ClipboardHelper.class) {
                instance = new ClipboardHelper();
            }
        }
        return instance;
    }

    public ClipboardManager getClipboardManager() {
        if (this.clipboardManager == null) {
            this.clipboardManager = (ClipboardManager) AppPreferences.getInstance().appContext.getSystemService("clipboard");
        }
        return this.clipboardManager;
    }

    public void copyToClipboard(final Context context, String text) {
        ClipData clipData = ClipData.newPlainText(null, text);
        // The listener is registered before setPrimaryClip so it catches the change. It removes
        // itself on its first call, so each copy shows one toast.
        getClipboardManager().addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                ClipboardHelper.this.getClipboardManager().removePrimaryClipChangedListener(this);
                LogUtils.logDebug("CopyPasteManager", "onPrimaryClipChanged()");
                ToastUtils.showShortToastResource(context, R.string.copied);
            }
        });
        getClipboardManager().setPrimaryClip(clipData);
    }
}

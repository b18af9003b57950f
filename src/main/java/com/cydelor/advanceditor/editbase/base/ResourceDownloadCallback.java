package com.cydelor.advanceditor.editbase.base;

/** Hears a resource download; a download goes on unless a subclass reports it cancelled. */
public abstract class ResourceDownloadCallback {
    public boolean isCancelled() {
        return false;
    }

    public abstract void onStart();

    public abstract void onProgress(int progress);

    public abstract void onSuccess();

    public abstract void onFailed(String errmsg);
}

package com.cydelor.advanceditor.editbase.base;

/** Opens the shop page that downloads a resource an editor panel lists but does not hold yet. */
public interface ResourceDownloadListener {
    void downloadResourcePage(ResourceInfo resourceInfo, ResourceDownloadCallback callback);

    /** Whether the host offers a panel (business) this: 1 free resources, 2 paid resources, 3 the store. */
    boolean hasPermission(int businessId, int level);

    void enterStore(int category);

    /** Asks to unlock the paid resources used (two or more when several). */
    void showUnlock(boolean several, ParticleCallback callback);

    void receiveFree(ResourceInfo resourceInfo, ParticleCallback callback);

    void onSubscribeClick();
}

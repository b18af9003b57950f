package com.cydelor.advanceditor.editbase.base;

/** Opens the shop page that downloads a resource an editor panel lists but does not hold yet. */
public interface ResourceDownloadListener {
    void downloadResourcePage(ResourceInfo resourceInfo, ResourceDownloadCallback callback);
}

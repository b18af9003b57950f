package com.cydelor.justshot.template.http.interfaces;

import com.cydelor.justshot.template.http.model.DownLoadType;

/** Downloads template packages. */
public interface TemplateNetWork {
    /**
     * Downloads url to filePath (unpacking it for _7Z) and reports to listener; key tells
     * downloads apart (filePath when empty).
     */
    void download(String key, String url, String filePath, int defaultFileSize, DownLoadType type,
                  DownloadListener listener);
}

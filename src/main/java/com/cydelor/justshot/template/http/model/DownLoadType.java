package com.cydelor.justshot.template.http.model;

/** How a downloaded template file is stored: as it is, or unpacked from a 7z archive. */
public enum DownLoadType {
    FILE,
    _7Z
}

/*
 * Video quality choices ordered from LOWEST through 480p, 720p, 1080p to HIGHEST.
 */
package com.lanrovo.camerabase.options;

public enum VideoQuality {
    LOWEST, MAX_480P, MAX_720P, MAX_1080P, HIGHEST
}

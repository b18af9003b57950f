package com.cydelor.fxcapture.interfaces;

/** Events of the effect capture view: zoom, and how a recording ended. */
public interface StatusChangedListener {
    void onZoomChanged(boolean isFace);

    void onRecordFailed(String message);

    /** The recording was written to path; errorCode is 0 when nothing went wrong. */
    void onRecordFinished(String path, int errorCode);

    void onRecordStopped();
}

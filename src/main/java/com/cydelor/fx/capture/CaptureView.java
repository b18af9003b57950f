/*
 * Declares the contract for a capture-editing view. It shows a list of captures or a single clip,
 * reports its edit state and analytics events, and follows the host's lifecycle. A ClipListener is
 * told about close, done, and changes to the clip or the list.
 */
package com.cydelor.fx.capture;

import com.cydelor.fx.bean.CaptureBean;

import java.util.ArrayList;
import java.util.List;

public interface CaptureView {
    void setClipListener(ClipListener listener);

    void showCaptures(ArrayList<CaptureBean> captures, int curIndex);

    void showClip(CaptureBean.ClipBean clip);

    void setCaptures(ArrayList<CaptureBean> captures);

    boolean isEditing();

    void reportEvent(String primary, String secondary, String value, int index);

    interface ClipListener {
        void onCloseClick();

        void onDone();

        void onClipChanged(CaptureBean.ClipBean clip, boolean fromUser);

        void onCapturesChanged(List<CaptureBean> captures, boolean fromUser);
    }

    void onBackPressed();

    void onDestroy();

    void onPause();

    void onResume();
}

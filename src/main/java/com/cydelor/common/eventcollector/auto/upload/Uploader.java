/*
 * Defines how a batch of events is sent: upload takes the list and must report the result through
 * UploadCallback, whose onSuccess and onFailure drive deletion and retries.
 */
package com.cydelor.common.eventcollector.auto.upload;

import com.cydelor.common.eventcollector.auto.model.EventInfo;

import java.util.List;

/**
 *
 * 上传的接口 ，统一了上传的流程
 */
public interface Uploader {

    interface UploadCallback {

        /**
         * 上传成功回调
         */
        void onSuccess();

        /**
         *  上传失败回调
         * @param error 错误码
         */
        void onFailure(int error);
    }
    void upload(List<EventInfo> eventInfo, UploadCallback uploadCallback);
}

/*
 * Implements upload by passing the events and callback straight to doUpload, so a subclass
 * supplies only the transport and must call the callback when finished.
 */
package com.cydelor.common.eventcollector.auto.upload;

import com.cydelor.common.eventcollector.auto.model.EventInfo;

import java.util.List;

/**
 *
 * 上传的一个基类 ，可以自定义上传的逻辑
 *
 */
public abstract class UploaderBase implements Uploader{

    @Override
    public void upload(List<EventInfo> eventInfos, UploadCallback uploadCallback) {
        doUpload(eventInfos, uploadCallback);
    }


    protected abstract void doUpload(List<EventInfo> eventInfo, UploadCallback uploadCallback);
}

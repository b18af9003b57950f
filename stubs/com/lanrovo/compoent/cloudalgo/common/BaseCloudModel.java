package com.lanrovo.compoent.cloudalgo.common;

import android.content.Context;

import com.cydelor.justshot.templateedit.edit.enhance.model.BaseResponse;

import retrofit2.Call;

/**
 * A stand-in for the cloud algorithm SDK's model base: the vendor's upload service is not
 * available, so no picture is uploaded and uploadImage answers null (the callers report an
 * upload failure).
 */
public abstract class BaseCloudModel {
    protected final Context context;

    public BaseCloudModel(Context context) {
        this.context = context;
    }

    protected abstract void prepare();

    protected abstract <T> Call<BaseResponse<T>> createCall();

    protected abstract String getModuleName();

    /** The URL of the uploaded picture; null, since there is no upload service here. */
    public String uploadImage(Context context, String path) {
        return null;
    }
}

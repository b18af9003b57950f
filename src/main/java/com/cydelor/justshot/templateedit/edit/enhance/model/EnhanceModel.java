/*
 * Cloud model that only gives BaseCloudModel the module name "Enhancement"; prepare is empty and
 * createCall returns null.
 */
package com.cydelor.justshot.templateedit.edit.enhance.model;

import android.content.Context;

import com.lanrovo.compoent.cloudalgo.common.BaseCloudModel;

import retrofit2.Call;

public class EnhanceModel extends BaseCloudModel {

    public EnhanceModel(Context context) {
        super(context);
    }

    @Override
    protected void prepare() {

    }

    @Override
    protected <T> Call<BaseResponse<T>> createCall() {
        return null;
    }

    @Override
    protected String getModuleName() {
        return "Enhancement";
    }
}

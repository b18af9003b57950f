package com.cydelor.shop.server.service;

import com.cydelor.shop.server.response.BaseResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** The shop server's API: one form post per method name; tag goes along as a header when set. */
public interface ShopService {
    @FormUrlEncoded
    @POST("{method}")
    Call<BaseResponse> request(@Path("method") String method, @FieldMap Map<String, String> data,
                               @Header("tag") String tag);
}

/*
 * Retrofit interface for one shop package's details: a GET with the package id and app version as
 * query parameters, answered as a ShopDetailResourceResponse.
 */
package com.cydelor.shop.extension.model;

import com.cydelor.shop.extension.model.resp.ShopDetailResourceResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ShopApiService {
    @GET("sweet/ncrnau/shop/detail")
    Call<ShopDetailResourceResponse> getShopResource(@Query("id") int id, @Query("appVersion") String appVersion);
}

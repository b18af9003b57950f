package com.cydelor.iaa.sdk

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The iaa server: the "top percent" configurations (JSON files at full URLs) and the automatic
 * event configuration of an app and country.
 */
interface ApiService {
    @GET
    fun getConfig(@Url url: String): Call<String>

    @GET("/adSlot/iaa/autoConfig")
    fun getAutoConfig(
        @Query("platform") platform: String,
        @Query("packageName") packageName: String,
        @Query("country") country: String,
    ): Call<String>
}

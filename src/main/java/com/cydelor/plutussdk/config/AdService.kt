package com.cydelor.plutussdk.config

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

internal interface AdService {
    /**
     * 获取广告配置
     */
    @GET("/adSlot/listAdModelConfig")
    fun getAdModelConfig(
        @Query("packageName") packageName: String,
        @Query("platform") platform: Int,
        @Query("country") country: String,
        @Query("version") version: Int,
    ): Call<AdResponse>

    /**
     * 获取广告配置
     */
    @GET("/adSlot/listAdModelConfigV2")
    fun getAdModelConfigV2(
        @Query("packageName") packageName: String,
        @Query("platform") platform: Int,
        @Query("country") country: String,
        @Query("version") version: Int,
        @Query("distributionType") distributionType: String,
        @Query("ruleType") ruleType: Int,
    ): Call<AdResponse>

    /**
     * 获取广告配置
     */
    @GET("/adSlot/listAdModelConfigNew")
    fun getAdModelConfigNew(
        @Query("packageName") packageName: String,
        @Query("platform") platform: Int,
        @Query("version") version: Int,
    ): Call<AdResponse>

    /**
     * 获取广告场景配置
     */
    @GET("/adSlot/listAdSceneConfig")
    fun getAdSceneConfig(
        @Query("packageName") packageName: String,
        @Query("platform") platform: Int,
        @Query("channel") channel: String,
        @Query("apiVersion") apiVersion: Int,
        @Query("ruleType") ruleType: Int,
    ): Call<AdResponse>

    /**
     * 获取国家码
     */
    @GET("/common/country/getCountryCode")
    fun getCountryCode(): Call<AdResponse>

    /**
     * S3上获取广告配置文件
     */
    @GET("/adconfig/{cp}_{platform}/{country}.json")
    fun getS3AdModelConfig(
        @Path("cp") cp: String,
        @Path("platform") platformType: Int,
        @Path("country") country: String,
    ): Call<AdResponse>

    /**
     * S3上获取广告配置文件
     */
    @GET("/adconfig/{cp}_{platform}/{distributionType}.json")
    fun getABTestS3AdModelConfig(
        @Path("cp") cp: String,
        @Path("platform") platformType: Int,
        @Path("distributionType") distributionType: String,
    ): Call<AdResponse>

    /**
     * S3上获取测试广告实验AB配置
     */
    @GET("/testadconfig/{cp}_{platform}/{distributionType}.json")
    fun getABTestS3AdModelConfigDebug(
        @Path("cp") cp: String,
        @Path("platform") platformType: Int,
        @Path("distributionType") distributionType: String,
    ): Call<AdResponse>

    /**
     * S3上获取测试广告配置文件
     */
    @GET("/testadconfig/{cp}_{platform}/{country}.json")
    fun getS3AdModelConfigDebug(
        @Path("cp") cp: String,
        @Path("platform") platformType: Int,
        @Path("country") country: String,
    ): Call<AdResponse>

    /**
     * S3上获取广告配置文件
     */
    @GET("/adconfig/sceneconfig/{cp}_{platform}/{country}-{channel}-{ruleType}.json")
    fun getS3AdSceneConfig(
        @Path("cp") cp: String,
        @Path("platform") platformType: Int,
        @Path("country") country: String,
        @Path("channel") channel: String,
        @Path("ruleType") ruleType: Int,
    ): Call<AdResponse>

    /**
     * S3上获取广告配置文件
     */
    @GET("/testadconfig/sceneconfig/{cp}_{platform}/{country}-{channel}-{ruleType}.json")
    fun getS3AdSceneDebugConfig(
        @Path("cp") cp: String,
        @Path("platform") platformType: Int,
        @Path("country") country: String,
        @Path("channel") channel: String,
        @Path("ruleType") ruleType: Int,
    ): Call<AdResponse>
}

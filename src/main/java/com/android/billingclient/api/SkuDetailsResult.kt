package com.android.billingclient.api

/**
 * 查询商品详情之后的结果
 */
data class SkuDetailsResult(
        /** 查询商品详情接口调用的结果 */
        val billingResult: BillingResult,

        /** 查询到的商品详情列表 */
        val skuDetailsList: List<SkuDetails>?,
)

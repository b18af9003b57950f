package com.android.billingclient.api

/**
 * 消耗购买后的结果，调用消耗商品接口会返回此实体类
 */
data class ConsumeResult(
        /** 消耗接口调用结果 */
        val billingResult: BillingResult,

        /** 消耗的商品 purchase token */
        val purchaseToken: String?,
)

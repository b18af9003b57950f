package com.android.billingclient.api

/**
 * 历史购买结果，调用查询历史购买结果接口会返回此实体类
 */
data class PurchaseHistoryResult(
        /** 查询历史购买调用结果 */
        val billingResult: BillingResult,

        /** 查询历史购买的商品列表 */
        val purchaseHistoryRecordList: List<PurchaseHistoryRecord>?,
)

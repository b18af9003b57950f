/*
 * Reports a successful purchase to analytics: an optional Adjust event, a Facebook event and a
 * generic purchase_success event, all through the universal tracker singleton. Values come from
 * the PurchaseInfo fields and from a Bundle that may carry an Adjust subscription id and an extras
 * bundle.
 */
package com.android.library.lanrovo.billinglib

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.moblie.universal_track.bean.EventBean

object BillingEvent {
    const val FB_EVENTTOKEN = "purchase_success_billing"

    /**
     * 支付成功
     */
    fun onPurchaseSuccessEvent(
        context: Context,
        purchaseInfo: PurchaseInfo,
        property: Bundle
    ) {
        purchaseInfo.run {
            // Stops before any event when the price text or currency is empty; the price checked
            // here is the purchase's own field, shadowed later by the Double computed from product
            // details.
            if (TextUtils.isEmpty(price) || TextUtils.isEmpty(currency)) {
                return
            }

            // 额外参数
            val eventExtra = property.getBundle("key_event_extra")
            // 自身有的参数
            val customParams: MutableMap<String, String> = mutableMapOf()
            // Every extra becomes a string: non-String values go through toString, so a null value
            // is stored as the text null.
            eventExtra?.let {
                it.keySet()?.forEach { key ->
                    val value = it[key]
                    if (value is String) {
                        customParams[key] = value
                    } else {
                        customParams[key] = value.toString()
                    }
                }
            }

            // 价格、商品类型
            val details = productDetails ?: return
            // Micros to units, e.g. 4,990,000 micros gives 4.99. A missing productDetails has
            // already ended the method before any event is sent.
            val price: Double = BillingUtil.getPriceAmountMicros(details).div(1000000.0)
            val productType: String = details.getProductType()

            // ==================================================================================
            // Adjust
            // ==================================================================================
            val adjustSubsId = property.getString("key_event_adjust_subs_id")
            // The Adjust event is sent only when the bundle holds a non-empty subscription id.
            if (!adjustSubsId.isNullOrEmpty()) {
                UniversalTracker.getInstance()
                    .trackAdjustEvent(
                        EventBean.createAdjustEvent(
                            adjustSubsId,
                            price,
                            currency,
                            orderId,
                            mutableMapOf(
                                "af_content_type" to productType
                            )
                        )
                    )
            }

            // ==================================================================================
            // Facebook
            // ==================================================================================
            val content = StringBuffer()

            // Builds key=value pairs joined by &, skipping empty fields; only firebaseid has no
            // trailing &, so with orderId A1 and productId p alone the text is
            // orderId=A1&productId=p&.
            if (!TextUtils.isEmpty(afid)) {
                content.append("afid=").append(afid).append("&")
            }
            if (!TextUtils.isEmpty(orderId)) {
                content.append("orderId=").append(orderId).append("&")
            }
            if (!TextUtils.isEmpty(productId)) {
                content.append("productId=").append(productId).append("&")
            }
            if (!TextUtils.isEmpty(idfa)) {
                content.append("idfa=").append(idfa).append("&")
            }
            if (!TextUtils.isEmpty(firebaseid)) {
                content.append("firebaseid=").append(firebaseid)
            }

            UniversalTracker.getInstance()
                .trackFacebookEvent(
                    EventBean.createFacebookEvent(
                        FB_EVENTTOKEN,
                        price,
                        currency,
                        orderId,
                        mutableMapOf(
                            "fb_content_type" to "product",
                            "fb_content" to content.toString()
                        )
                    )
                )

            // The generic event carries the extras' source entry and every extra as a custom
            // parameter, besides price, currency and order id.
            UniversalTracker.getInstance().trackEvent(
                EventBean.createEvent(
                    "purchase_success",
                    price,
                    currency,
                    orderId,
                    eventExtra?.getString("source"),
                    customParams
                )
            )
        }
    }
}

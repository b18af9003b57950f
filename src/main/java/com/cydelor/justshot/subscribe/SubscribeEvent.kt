package com.cydelor.justshot.subscribe

/**
 * Posted on the event bus when a subscription purchase ends: key is "subscribe_vip_true" after a
 * successful purchase, and requestCode is the code the opening screen asked with.
 */
class SubscribeEvent(val key: String, val requestCode: Int = 0)

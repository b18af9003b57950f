/*
 * Lets a one-argument callback be called with a non-null value through invokeWith.
 */
package com.cydelor.plutussdk.channel

fun <T : Any> ((T) -> Unit).invokeWith(ad: T) {
    this.invoke(ad)
}

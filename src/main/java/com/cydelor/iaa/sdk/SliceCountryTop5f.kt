/*
 * Pairs a country with its Top5f value, kept by @Keep.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep

@Keep
data class SliceCountryTop5f(val country: String, val topValue: Top5f) {
}

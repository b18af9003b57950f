/*
 * Gson model for a scene list read from the JSON key sceneList; the list may be null.
 */
package com.cydelor.plutussdk.config

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
internal data class AdSceneDataBeanOld(@SerializedName("sceneList") val data: List<AdSceneBeanOld>?)

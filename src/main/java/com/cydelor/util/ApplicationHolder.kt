/*
 * Holds the Application statically; reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
package com.cydelor.util

import android.app.Application

object ApplicationHolder {
    @JvmStatic
    lateinit var mAppContext: Application
}

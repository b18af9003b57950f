package com.cydelor.util

import android.app.Application

/** The running application (see AppContexts). */
val mAppContext: Application
    get() = AppContexts.app() ?: throw IllegalStateException("no application yet")

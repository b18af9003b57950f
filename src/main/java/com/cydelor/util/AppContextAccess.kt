package com.cydelor.util

import android.app.Application

/** The application, as AppContext2 holds it. */
val mAppContext: Application
    get() = AppContext2.mAppContext

package com.cydelor.plutussdk.callback

/** Hears how loading the ad configuration ended: code 0 for success, else the error's code. */
fun interface LoadCallback {
    fun onResult(code: Int, msg: String)
}

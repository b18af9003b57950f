package com.cydelor.justshot.templateedit.edit.common

/** Told when a cloud style request starts and when it has finished (also when cancelled). */
interface CloudItemCallback {
    fun onCloudStart()

    fun onCloudFinish()
}

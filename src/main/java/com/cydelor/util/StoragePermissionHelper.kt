package com.cydelor.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Helper class for managing storage permissions across different Android versions
 */
object StoragePermissionHelper {

    /**
     * Check storage permission level
     * @param activity the activity used for the permission checks
     * @return 1 = full access, 2 = partial (user-selected) access, 3 = no access
     */
    fun getStoragePermissionLevel(activity: Activity): Int {
        val sdkInt = Build.VERSION.SDK_INT

        // Order matters: on 33+ the full image and video grant is checked first, so a device
        // holding both it and the user-selected grant reports 1. Only when a full grant is missing
        // on 34+ does READ_MEDIA_VISUAL_USER_SELECTED report 2.
        if (sdkInt >= 33
            && hasPermission(activity, Manifest.permission.READ_MEDIA_IMAGES)
            && hasPermission(activity, Manifest.permission.READ_MEDIA_VIDEO)
        ) {
            return 1 // full
        }

        if (sdkInt >= 34
            && hasPermission(activity, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        ) {
            return 2 // partial
        }

        // This check runs on every SDK, so a WRITE_EXTERNAL_STORAGE grant counts as full access
        // even on 33+ when media permissions are missing.
        if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return 1 // full
        }

        return 3 // none
    }

    /**
     * Check if storage can be written to
     */
    fun hasStorageAccess(activity: Activity, requireFullAccess: Boolean = false): Boolean {
        val sdkInt = Build.VERSION.SDK_INT

        // Android 11 (30)+: always treated as granted
        if (sdkInt >= 30) {
            return true
        }

        // 老旧版本: 检查 WRITE_EXTERNAL_STORAGE
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Whether any storage permission (full or partial) is granted
     */
    fun hasAnyStoragePermission(activity: Activity): Boolean {
        // Partial access (2) counts as permission here.
        return getStoragePermissionLevel(activity) != 3
    }

    private fun hasPermission(activity: Activity, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Request storage permission (for saving files)
     */
    fun requestStoragePermission(activity: Activity): Boolean {
        val permission = mutableListOf<String>()

        // hasStorageAccess is always true on 30+, so nothing is requested there and the method
        // returns true.
        if (!hasStorageAccess(activity)) {
            permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        val permissionArray = permission.toTypedArray()
        // True only when nothing had to be requested. After a request it returns false, and the
        // outcome arrives later in the activity's onRequestPermissionsResult with request code
        // 1100.
        val granted = permissionArray.isEmpty()

        if (permissionArray.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, permissionArray, 1100)
        }

        return granted
    }

    /**
     * Request media permissions based on Android version
     */
    fun requestMediaPermissions(activity: Activity): Boolean {
        val permissionList = mutableListOf<String>()

        when {
            Build.VERSION.SDK_INT >= 34 -> {
                // Android 14+: also request partial (user-selected) access
                if (!hasPermission(activity, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
                    permissionList.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                }
                // Each permission is added only when not yet granted, so a repeat call asks only
                // for what is still denied.
                if (!hasPermission(activity, Manifest.permission.READ_MEDIA_IMAGES)) {
                    permissionList.add(Manifest.permission.READ_MEDIA_IMAGES)
                }
                if (!hasPermission(activity, Manifest.permission.READ_MEDIA_VIDEO)) {
                    permissionList.add(Manifest.permission.READ_MEDIA_VIDEO)
                }
            }
            Build.VERSION.SDK_INT >= 33 -> {
                // Android 13: granular media permissions
                if (!hasPermission(activity, Manifest.permission.READ_MEDIA_IMAGES)) {
                    permissionList.add(Manifest.permission.READ_MEDIA_IMAGES)
                }
                if (!hasPermission(activity, Manifest.permission.READ_MEDIA_VIDEO)) {
                    permissionList.add(Manifest.permission.READ_MEDIA_VIDEO)
                }
            }
            else -> {
                // Android 12 及以下: 使用老旧权限
                if (!hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
        }

        val permissionArray = permissionList.toTypedArray()
        // Same contract as requestStoragePermission, but results come back with request code 10,
        // which keeps them apart from 1100.
        val granted = permissionArray.isEmpty()

        if (permissionArray.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, permissionArray, 10)
        }

        return granted
    }
}

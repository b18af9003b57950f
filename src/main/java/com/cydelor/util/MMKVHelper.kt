/*
 * Initializes MMKV under filesDir/mmkv and moves data from older SharedPreferences files into
 * named MMKV instances, then offers typed reads and writes on those instances. Each migration
 * target is filled only while it holds no keys, so an instance already in use is never filled from
 * old files. clearMmkv empties an instance and so makes it eligible again on the next migration
 * run. encodeValue and decodeValue default to the snap_config instance, except for Parcelables,
 * which go through the default instance just as decodeParcelable reads them.
 */
package com.cydelor.util

import android.content.Context
import android.os.Parcelable
import android.util.Log
import com.getkeepsafe.relinker.MissingLibraryException
import com.getkeepsafe.relinker.ReLinker
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel

object MMKVHelper {

    // 初始化MMKV，并把旧的SharedPreferences数据迁移到对应的MMKV中
    fun initMmkvAndMigrate(context: Context) {
        // Native libraries are loaded through loadNativeLibrary, and the returned root directory
        // is only logged.
        val rootDir = MMKV.initialize(
            context,
            context.filesDir.absolutePath + "/mmkv",
            { libName: String ->
                loadNativeLibrary(context, libName)
            },
            MMKVLogLevel.LevelInfo
        )
        Log.d("MMKVHelper", "init $rootDir")

        var isMigrateMMKV = MMKV.mmkvWithID("common_config")
        if (isMigrateMMKV != null) {
            // An instance with no keys counts as not yet migrated, and a null key array is treated
            // the same as an empty one. If the instance already holds any key, the old file is
            // neither imported nor cleared.
            val isMigrateEmptyMMKV = isMigrateMMKV.allKeys().isNullOrEmpty()
            if (isMigrateEmptyMMKV) {
                val oldCommonSp = context.getSharedPreferences("common_sp", Context.MODE_PRIVATE)
                if (oldCommonSp.all.isNotEmpty()) {
                    Log.d("MMKVHelper", "common_config remove start")
                    isMigrateMMKV.importFromSharedPreferences(oldCommonSp)
                    // clear().apply() empties the old file in memory at once and writes that to
                    // disk asynchronously, so the data is left only in MMKV.
                    oldCommonSp.edit().clear().apply()
                }
            }
        }

        isMigrateMMKV = MMKV.mmkvWithID("camera_config")
        if (isMigrateMMKV != null) {
            val isMigrateEmptyMMKV = isMigrateMMKV.allKeys().isNullOrEmpty()
            if (isMigrateEmptyMMKV) {
                // This line is logged whenever camera_config is empty, even when neither old file
                // has data.
                Log.d("MMKVHelper", "camera_config remove start")
                val oldCameraConfigSp =
                    context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE)
                if (oldCameraConfigSp.all.isNotEmpty()) {
                    // camera_config_pref is imported but not cleared, so after
                    // clearMmkv("camera_config") the next run imports it again.
                    isMigrateMMKV.importFromSharedPreferences(oldCameraConfigSp)
                }

                val oldCameraMenuSp =
                    context.getSharedPreferences("menu_config", Context.MODE_PRIVATE)
                if (oldCameraMenuSp.all.isNotEmpty()) {
                    isMigrateMMKV.importFromSharedPreferences(oldCameraMenuSp)
                    oldCameraMenuSp.edit().clear().apply()
                }
            }
        }


        // This block runs on every launch. config_pref is never cleared, so it is imported only
        // while snap_config has no keys.
        isMigrateMMKV = MMKV.mmkvWithID("snap_config")
        // The three files below are imported whenever they hold data, whatever snap_config already
        // contains, and are then cleared. For example, if request_time gains entries between
        // launches, the next launch copies them into snap_config and empties request_time again.
        isMigrateMMKV?.let { isMigrateMMKVTmp ->
            Log.d("MMKVHelper", "snap_config remove start")
            val oldSnapConfigSp =
                context.getSharedPreferences("config_pref", Context.MODE_PRIVATE)
            if (isMigrateMMKVTmp.allKeys().isNullOrEmpty() && oldSnapConfigSp.all.isNotEmpty()) {
                isMigrateMMKVTmp.importFromSharedPreferences(oldSnapConfigSp)
            }
            val oldSnapRateSp =
                context.getSharedPreferences("name_rating_record", Context.MODE_PRIVATE)
            if (oldSnapRateSp.all.isNotEmpty()) {
                isMigrateMMKVTmp.importFromSharedPreferences(oldSnapRateSp)
                oldSnapRateSp.edit().clear().apply()
            }
            val oldSnapReqSp =
                context.getSharedPreferences("request_time", Context.MODE_PRIVATE)
            if (oldSnapReqSp.all.isNotEmpty()) {
                isMigrateMMKVTmp.importFromSharedPreferences(oldSnapReqSp)
                oldSnapReqSp.edit().clear().apply()
            }
            val oldSnapLaunchSp =
                context.getSharedPreferences("TotalLaunchCount", Context.MODE_PRIVATE)
            if (oldSnapLaunchSp.all.isNotEmpty()) {
                isMigrateMMKVTmp.importFromSharedPreferences(oldSnapLaunchSp)
                oldSnapLaunchSp.edit().clear().apply()
            }

        }

        isMigrateMMKV = MMKV.mmkvWithID("push_config")
        if (isMigrateMMKV != null) {
            val isMigrateEmptyMMKV = isMigrateMMKV.allKeys().isNullOrEmpty()
            if (isMigrateEmptyMMKV) {
                val oldPushConfigSP =
                    context.getSharedPreferences("push_config_pref", Context.MODE_PRIVATE)
                if (oldPushConfigSP.all.isNotEmpty()) {
                    Log.d("MMKVHelper", "push_config remove start")
                    isMigrateMMKV.importFromSharedPreferences(oldPushConfigSP)
                    oldPushConfigSP.edit().clear().apply()
                }
            }
        }


        isMigrateMMKV = MMKV.mmkvWithID("cache_config")
        if (isMigrateMMKV != null) {
            val isMigrateEmptyMMKV = isMigrateMMKV.allKeys().isNullOrEmpty()
            if (isMigrateEmptyMMKV) {
                val oldStickerConfigSP =
                    context.getSharedPreferences("sticker_server_config", Context.MODE_PRIVATE)
                if (oldStickerConfigSP.all.isNotEmpty()) {
                    Log.d("MMKVHelper", "sticker_cache_config remove start")
                    isMigrateMMKV.importFromSharedPreferences(oldStickerConfigSP)
                    oldStickerConfigSP.edit().clear().apply()
                }
            }
        }


        isMigrateMMKV = MMKV.mmkvWithID("cache_switch")
        if (isMigrateMMKV != null) {
            val isMigrateEmptyMMKV = isMigrateMMKV.allKeys().isNullOrEmpty()
            if (isMigrateEmptyMMKV) {
                val oldStickerSwitchSP =
                    context.getSharedPreferences("sticker_server_switch", Context.MODE_PRIVATE)
                if (oldStickerSwitchSP.all.isNotEmpty()) {
                    Log.d("MMKVHelper", "cache_switch remove start")
                    isMigrateMMKV.importFromSharedPreferences(oldStickerSwitchSP)
                    oldStickerSwitchSP.edit().clear().apply()
                }
            }
        }

        isMigrateMMKV = MMKV.mmkvWithID("user_config")
        if (isMigrateMMKV != null) {
            val isMigrateEmptyMMKV = isMigrateMMKV.allKeys().isNullOrEmpty()
            if (isMigrateEmptyMMKV) {
                val oldUserConfigSP =
                    context.getSharedPreferences("user_property_sp", Context.MODE_PRIVATE)
                if (oldUserConfigSP.all.isNotEmpty()) {
                    Log.d("MMKVHelper", "user_config remove start")
                    isMigrateMMKV.importFromSharedPreferences(oldUserConfigSP)
                    oldUserConfigSP.edit().clear().apply()
                }
            }
        }

        // The emptiness check is made once, before both imports. On the first run the second file
        // is therefore still imported after the first has filled the instance.
        isMigrateMMKV = MMKV.mmkvWithID("advance_config")
        if (isMigrateMMKV != null) {
            val isMigrateEmptyMMKV = isMigrateMMKV.allKeys().isNullOrEmpty()
            if (isMigrateEmptyMMKV) {
                Log.d("MMKVHelper", "advance_config remove start")
                val oldUserConfigSP =
                    context.getSharedPreferences("advanceeditor_config_pref", Context.MODE_PRIVATE)
                if (oldUserConfigSP.all.isNotEmpty()) {
                    isMigrateMMKV.importFromSharedPreferences(oldUserConfigSP)
                    oldUserConfigSP.edit().clear().apply()
                }

                val oldUserEditConfigSP =
                    context.getSharedPreferences("advance_edit_config_pref", Context.MODE_PRIVATE)
                if (oldUserEditConfigSP.all.isNotEmpty()) {
                    isMigrateMMKV.importFromSharedPreferences(oldUserEditConfigSP)
                    oldUserEditConfigSP.edit().clear().apply()
                }
            }
        }
    }

    /**
     * A MissingLibraryException is swallowed so that it does not abort MMKV.initialize; other
     * exceptions from ReLinker propagate.
     */
    private fun loadNativeLibrary(context: Context, libName: String) {
        try {
            ReLinker.loadLibrary(context, libName)
        } catch (e: MissingLibraryException) {
            //ignore
        }
    }

    fun clearMmkv(id: String) {
        // For a migration target, emptying the instance makes it count as unmigrated, so any old
        // file that was never cleared, such as config_pref, is imported again at the next
        // initMmkvAndMigrate.
        MMKV.mmkvWithID(id)?.clearAll()
    }

    fun decodeParcelable(key: String, clazz: Class<Parcelable>): Parcelable? {
        return try {
            // This reads from the default instance, not a named one; an IllegalStateException
            // yields null.
            MMKV.defaultMMKV()?.decodeParcelable(key, clazz)
        } catch (e: IllegalStateException) {
            null
        }
    }

    /**
     * The runtime type of defaultValue picks the decoder, so it must match how the key was
     * written: decodeValue("count", 0) uses decodeInt, while a value stored as a Long needs 0L. A
     * null or unlisted default is returned without any read, and so is the default when the
     * instance is missing or an IllegalStateException occurs.
     */
    fun decodeValue(key: String, defaultValue: Any?, id: String = "snap_config"): Any? {
        return try {
            when (defaultValue) {
                is String -> MMKV.mmkvWithID(id)?.decodeString(key, defaultValue) ?: defaultValue
                is Set<*> -> {
                    val set = defaultValue as Set<String>
                    MMKV.mmkvWithID(id)?.decodeStringSet(key, set) ?: set
                }

                is Boolean -> MMKV.mmkvWithID(id)?.decodeBool(key, defaultValue) ?: defaultValue
                is Int -> MMKV.mmkvWithID(id)?.decodeInt(key, defaultValue) ?: defaultValue
                is Float -> MMKV.mmkvWithID(id)?.decodeFloat(key, defaultValue) ?: defaultValue
                is Long -> MMKV.mmkvWithID(id)?.decodeLong(key, defaultValue) ?: defaultValue
                is Double -> MMKV.mmkvWithID(id)?.decodeDouble(key, defaultValue) ?: defaultValue
                is ByteArray -> {
                    MMKV.mmkvWithID(id)?.decodeBytes(key, defaultValue) ?: defaultValue
                }

                else -> {
                    defaultValue
                }
            }
        } catch (e: IllegalStateException) {
            defaultValue
        }
    }

    /**
     * The runtime class of value picks the encode overload, and a Set is treated as Set<String>.
     * Any other value must be a Parcelable and is written to the default instance, not to id; a
     * value of another type fails the cast, and that exception is not caught here.
     */
    fun encodeValue(key: String, value: Any, id: String = "snap_config") {
        try {
            when (value) {
                is String -> MMKV.mmkvWithID(id)?.encode(key, value)
                is Set<*> -> {
                    val set = value as Set<String>
                    MMKV.mmkvWithID(id)?.encode(key, set)
                }

                is Boolean -> MMKV.mmkvWithID(id)?.encode(key, value)
                is Int -> MMKV.mmkvWithID(id)?.encode(key, value)
                is Float -> MMKV.mmkvWithID(id)?.encode(key, value)
                is Long -> MMKV.mmkvWithID(id)?.encode(key, value)
                is Double -> MMKV.mmkvWithID(id)?.encode(key, value)
                is ByteArray -> MMKV.mmkvWithID(id)?.encode(key, value)
                else -> {
                    MMKV.defaultMMKV().encode(key, value as Parcelable)
                }
            }
        } catch (e: IllegalStateException) {
            // The write is dropped and only the stack trace is printed.
            e.printStackTrace()
        }
    }
}

/*
 * Singleton that initializes MMKV once per process under filesDir/mmkv and guards the creation of
 * Storage objects. initialize keeps the root directory that MMKV returns, and isInitialized
 * reports whether that value is non-empty; Storage checks it before binding an instance.
 * initWithCallback reruns initialize with the stored context and reports the result synchronously,
 * so it can succeed only after initialize has been given a context at least once.
 */
package com.cydelor.storagesdk

import android.content.Context
import com.getkeepsafe.relinker.ReLinker
import com.tencent.mmkv.MMKV

/**
 * Storage SDK初始化类，负责初始化MMKV并创建Storage
 */
class StorageSdkInitializer private constructor() {
    var appContext: Context? = null
        private set

    private var initRequired = false

    // MMKV根目录，非空表示已初始化
    @Volatile
    private var mmkvRootDir: String? = null

    /**
     * mmkvRootDir is volatile, so this read needs no lock, while initialize runs synchronized.
     */
    fun isInitialized(): Boolean {
        return !mmkvRootDir.isNullOrEmpty()
    }

    @Synchronized
    fun initialize(context: Context) {
        // This is set before the loader below runs, because that loader passes appContext to
        // ReLinker.
        appContext = context.applicationContext
        if (mmkvRootDir.isNullOrEmpty()) {
            val rootDir = context.filesDir.absolutePath.toString() + "/mmkv"
            try {
                mmkvRootDir = MMKV.initialize(rootDir) { libName: String ->
                    ReLinker.loadLibrary(
                        appContext, libName
                    )
                }
            } catch (e: Exception) {
                // The fallback retries with MMKV's context-only initializer; if that fails to
                // link, mmkvRootDir stays empty and a later initialize call tries again.
                try {
                    mmkvRootDir = MMKV.initialize(context.applicationContext)
                } catch (ue: UnsatisfiedLinkError) {
                    // 初始化失败时，只能后续继续尝试，这里先保留空处理
                }
            }
        }
    }

    fun initWithCallback(callback: (Boolean) -> Unit) {
        appContext?.let {
            initialize(it)
            callback(isInitialized())
        } ?: run {
            callback(false)
        }
    }

    fun createDefaultStorage(): KeyValueStorage {
        // When initRequired is false, a Storage is returned whether or not MMKV is ready, and it
        // may end up with no MMKV. When it is true, calling this before a successful initialize
        // throws IllegalStateException.
        if (!initRequired) {
            if (isInitialized()) {
                return Storage()
            } else {
                return Storage()
            }
        } else {
            if (!isInitialized()) {
                throw IllegalStateException("StorageSdk should init first")
            }
            return Storage()
        }
    }

    fun createStorage(name: String): KeyValueStorage {
        if (!initRequired) {
            if (isInitialized()) {
                return Storage(name)
            } else {
                return Storage(name)
            }
        } else {
            if (!isInitialized()) {
                throw IllegalStateException("StorageSdk should init first")
            }
            return Storage(name)
        }
    }

    companion object {
        val instance: StorageSdkInitializer by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            StorageSdkInitializer()
        }
    }
}

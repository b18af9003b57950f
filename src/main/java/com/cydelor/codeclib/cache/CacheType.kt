package com.cydelor.codeclib.cache

/**
 * type is only a constructor parameter, not a property, so its value cannot be read back.
 */
enum class CacheType(type: Int) {
    CACHE_NONE(-1), // 没有缓存机制
    CACHE_DISK(0), // 磁盘缓存
    CACHE_LRU(1), // 内存缓存 LRU算法
}

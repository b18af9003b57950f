package com.cydelor.plutussdk.common

/**
 * Ad types by name: the configuration names a type by its value ("Interstitial") or its short
 * name ("IS"), in any case.
 */
object AdTypeUtils {
    fun isRewardedType(type: AdType): Boolean = type == AdType.RW || type == AdType.RWIS

    fun isRewardType(type: AdType): Boolean = isRewardedType(type)

    /** The type's value for a name, or "" when the name is no ad type. */
    fun parseAdType(name: String): String = name.toAdType().value
}

/** The ad type this name stands for, or NONE. */
fun String?.toAdType(): AdType {
    val name = this?.trim()
    if (name.isNullOrEmpty()) return AdType.NONE
    return AdType.values().firstOrNull {
        it != AdType.NONE && (it.value.equals(name, true) || it.name.equals(name, true))
    } ?: AdType.NONE
}

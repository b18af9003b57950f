package com.cydelor.plutussdk.common

/**
 * Reads a channel type from the configuration's channel name.
 */
object AdChannelTypes {
    /** The type whose value is exactly the name, else None. */
    fun fromString(name: String?): AdChannelType =
        AdChannelType.values().firstOrNull { it != AdChannelType.None && it.value == name } ?: AdChannelType.None

    /** Like fromString, ignoring case and surrounding blanks. */
    fun fromChannelType(name: String?): AdChannelType {
        val trimmed = name?.trim() ?: return AdChannelType.None
        return AdChannelType.values().firstOrNull { it != AdChannelType.None && it.value.equals(trimmed, true) }
            ?: AdChannelType.None
    }
}

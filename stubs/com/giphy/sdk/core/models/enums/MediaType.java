// A stand-in for the GIF service SDK's media type.
package com.giphy.sdk.core.models.enums;

public enum MediaType {
    gif, sticker
}

package com.lanrovo.compoent.cloudalgo.common

/**
 * Errors of the cloud algorithm calls. The codes of the server's answers (NO_FACE_DETECTED,
 * FACE_ANGLE_ERROR, TIMEOUT_RETRY, SERVER_IS_ERROR, PARAMETER_ERROR) are compared with the "c" field
 * of its responses; the negative ones are raised on the device.
 */
enum class CloudErrorCode(val code: Int) {
    SERVER_IS_ERROR(500),
    PARAMETER_ERROR(400),
    NO_FACE_DETECTED(1011),
    FACE_ANGLE_ERROR(1012),
    TIMEOUT_RETRY(1013),
    AI_FACE_SDK_ERROR(-1),
    FACE_DETECT_FAIL(-2),
    INPUT_BITMAP_IS_NULL(-3),
    CONTEXT_IS_NULL(-4),
    ERR_INVALID_INTERN_LOGIC(-5);

    /** The error's key as the screens report it, e.g. "no_face_detected". */
    val msg: String get() = name.lowercase()

    companion object {
        @JvmStatic
        fun fromCode(code: Int): CloudErrorCode? = values().firstOrNull { it.code == code }
    }
}

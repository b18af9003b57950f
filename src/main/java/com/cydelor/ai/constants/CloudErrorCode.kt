package com.cydelor.ai.constants

/** Codes the face-driven server answers with; 1011 is no face in the picture. */
enum class CloudErrorCode(val code: Int) {
    TIMEOUT_RETRY(1001),
    NO_FACE_DETECTED(1011),
    FACE_ANGLE_ERROR(1015)
}

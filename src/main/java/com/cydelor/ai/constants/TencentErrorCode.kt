package com.cydelor.ai.constants

/**
 * Codes the face-fusion server answers with (in "c"). 1002 and 1011 are the ones the tasks name;
 * the others are the server's picture and retry codes as this client numbers them.
 */
enum class TencentErrorCode(val code: Int) {
    TIMEOUT_RETRY(1001),
    ENQUEUE_LIMIT(1002),
    NO_FACE_DETECTED(1011),
    FACE_AREA_INVALID(1012),
    FEATURE_POINT_THRESHOLD_ERROR(1013),
    FEATURE_POINT_OUTSIDE_ERROR(1014)
}

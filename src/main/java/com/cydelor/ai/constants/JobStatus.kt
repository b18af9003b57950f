package com.cydelor.ai.constants

/** States of a server job as its result query reports them. */
enum class JobStatus(val state: String) {
    SUCCESS("SUCCESS"),
    FAILED("FAILED"),
    CANCELED("CANCELED")
}

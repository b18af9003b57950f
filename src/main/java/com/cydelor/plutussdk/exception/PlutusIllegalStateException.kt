package com.cydelor.plutussdk.exception

/** The SDK was used before it was initialised, or initialised twice. */
class PlutusIllegalStateException(message: String) : IllegalStateException(message)

package com.calnonex.res.component.request

/** Envelope of the resource server's answers: status code, message and the payload. */
class BaseResponseModel<T> {
    var code: Int = 0
    var message: String? = null
    var data: T? = null
}

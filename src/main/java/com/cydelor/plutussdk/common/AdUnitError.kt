/*
 * Holds a private error code and message, exposed only through toString as errCode:<code>,
 * msg:<msg>.
 */
package com.cydelor.plutussdk.common

class AdUnitError(
    private val errCode: Int,
    private val msg: String
) {
    override fun toString(): String {
        return "errCode:$errCode, msg:$msg"
    }
}

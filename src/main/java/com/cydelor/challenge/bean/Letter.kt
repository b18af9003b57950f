/*
 * Serializable message record. uid must be assigned before it is read; the other fields have
 * defaults.
 */
package com.cydelor.challenge.bean

import java.io.Serializable

class Letter : Serializable {
    lateinit var uid: String
    var msgId = 0
    var msg = ""
    var note = ""

    companion object {
        private const val serialVersionUID = 1L
    }
}

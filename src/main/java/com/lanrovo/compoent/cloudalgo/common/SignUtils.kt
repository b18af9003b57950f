package com.lanrovo.compoent.cloudalgo.common

import java.security.MessageDigest

/** Signs requests to the cloud services: the lower-case hex MD5 of the signed text. */
object SignUtils {
    @JvmStatic
    fun sign(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}

package com.calnonex.res.component

import java.security.MessageDigest

/** Lower-case hex MD5 of the text, as used to tell versions of a resource URL apart. */
fun md5(text: String): String =
    MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }

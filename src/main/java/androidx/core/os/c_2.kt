/*
 * Static helpers that put a nullable Size or SizeF into a Bundle under the given key.
 */
package androidx.core.os

import android.os.Bundle
import android.util.Size
import android.util.SizeF

private object c_2 {
    @JvmStatic
    fun a(bundle: Bundle, key: String, size: Size?) {
        bundle.putSize(key, size)
    }

    @JvmStatic
    fun b(bundle: Bundle, key: String, size: SizeF?) {
        bundle.putSizeF(key, size)
    }
}

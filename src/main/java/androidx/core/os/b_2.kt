/*
 * Static helper that stores a nullable binder in a Bundle under a key.
 */
package androidx.core.os

import android.os.Bundle
import android.os.IBinder

private object b_2 {

    @JvmStatic
    fun a(bundle: Bundle, key: String, binder: IBinder?) {
        return bundle.putBinder(key, binder)
    }
}

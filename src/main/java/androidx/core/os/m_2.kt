/*
 * Wraps this continuation in a ContinuationOutcomeReceiver and returns it typed as an
 * OutcomeReceiver of R and E.
 */
@file:JvmName("m_2")

package androidx.core.os

import android.os.OutcomeReceiver
import kotlin.coroutines.Continuation

fun <R : Any, E : Throwable> Continuation<R>.a(): OutcomeReceiver<R, E> {
    return ContinuationOutcomeReceiver(this)
}

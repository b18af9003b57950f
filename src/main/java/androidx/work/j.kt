/*
 * Run it only after the future completes, since Future.get blocks until a result exists.
 */
package androidx.work

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CancellableContinuation

// Hands the completed future's value, cancellation or failure to the waiting continuation.
class j(
    private val n_3: CancellableContinuation<Any?>,
    private val t: ListenableFuture<Any?>
) : Runnable {
    override fun run() {
        try {
            n_3.resumeWith(Result.success(t.get()))
        } catch (throwable: Throwable) {
            // Unwraps the cause, so an ExecutionException reports the underlying failure; a
            // cancelled future cancels the continuation instead of failing it.
            val cause = throwable.cause ?: throwable
            if (throwable is CancellationException) {
                n_3.cancel(cause)
            } else {
                n_3.resumeWith(Result.failure(cause))
            }
        }
    }
}

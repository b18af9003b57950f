package app.storage

import android.app.Application

// Keeps the application available to the current thread until closed
class AppContextHolder(application: Application) : AutoCloseable {
    init {
        contextHolder.set(application)
    }

    /**
     * Removes the value outright rather than restoring an outer holder's value. After that, nested
     * holders on the same thread leave the application null.
     */
    override fun close() {
        contextHolder.remove()
    }

    companion object {
        private val contextHolder = ThreadLocal<Application?>()

        val application: Application?
            get() = contextHolder.get()
    }
}

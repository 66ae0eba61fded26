// A small stand-in for the slf4android library's LoggerConfiguration: only the members this app
// calls. It configures the root java.util.logging logger; it is not an SLF4J binding.
package pl.brightinventions.slf4android

import java.util.logging.Handler
import java.util.logging.LogManager
import java.util.logging.Logger

/**
 * Changes the handlers of the root `java.util.logging` logger. Every call returns this
 * configuration, so calls can be chained.
 */
class LoggerConfiguration private constructor() {

    companion object {
        /**
         * Class names of the handlers that write to logcat. Android's runtime installs its own
         * `AndroidHandler` on the root logger; this stand-in installs none of its own.
         */
        private val LOGCAT_HANDLER_CLASSES = setOf("com.android.internal.logging.AndroidHandler")

        @JvmStatic
        fun configuration(): LoggerConfiguration = LoggerConfiguration()
    }

    private val rootLogger: Logger
        get() = LogManager.getLogManager().getLogger("")

    /**
     * Removes the root logger's handlers that write to logcat. Other handlers stay.
     */
    fun removeRootLogcatHandler(): LoggerConfiguration {
        val root = rootLogger
        root.handlers
            .filter { it.javaClass.name in LOGCAT_HANDLER_CLASSES }
            .forEach { root.removeHandler(it) }
        return this
    }

    /**
     * Adds [handler] to the root logger, so it receives the records of every logger.
     */
    fun addHandlerToRootLogger(handler: Handler): LoggerConfiguration {
        rootLogger.addHandler(handler)
        return this
    }
}

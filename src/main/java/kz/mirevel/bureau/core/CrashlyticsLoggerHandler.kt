package kz.mirevel.bureau.core

import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord

/**
 * Sends log records to Crashlytics: each message to its log, and what was thrown as a non-fatal.
 */
class CrashlyticsLoggerHandler : Handler() {
    override fun publish(record: LogRecord) {
        if (!isLoggable(record)) return
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.log("${record.level} ${record.loggerName}: ${record.message}")
        val thrown = record.thrown
        if (thrown != null && record.level.intValue() >= Level.WARNING.intValue()) {
            crashlytics.recordException(thrown)
        }
    }

    override fun flush() = Unit

    override fun close() = Unit
}

/*
 * Records crashes while enabled by remembering a related object and, if the app flag allows,
 * logging the throwable and sending a CrashShield report.
 */
package app.crash

import analysis.ErrorLogger
import instrumentation.ErrorReportBuilder
import monitoring.ReportType
import settings.AppFlags
import java.util.Collections
import java.util.WeakHashMap

object CrashReporter {
    @JvmField
    var enabled: Boolean = false

    /**
     * Weak keys let tracked objects be garbage collected.
     */
    @JvmField
    val trackedObjects: MutableSet<Any> =
        Collections.newSetFromMap(WeakHashMap())

    @JvmStatic
    fun recordCrash(throwable: Throwable, trackedObject: Any) {
        if (!enabled) {
            return
        }
        trackedObjects.add(trackedObject)
        // The object is tracked even when reporting is off.
        if (AppFlags.isCrashReportingEnabled()) {
            ErrorLogger.logException(throwable)
            ErrorReportBuilder.create(throwable, ReportType.CrashShield).send()
        }
    }

    @JvmStatic
    fun isTracked(`object`: Any): Boolean {
        return trackedObjects.contains(`object`)
    }
}

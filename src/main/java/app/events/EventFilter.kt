/*
 * Drops events whose names the app's settings JSON marks as deprecated. loadDeprecatedEvents
 * parses that JSON into two collections on this object: names of wholly deprecated events, and
 * per-event lists of deprecated parameters. filterEvents then removes matching events from a
 * caller's list in place, but only while filterEnabled is true. Both methods return at once when
 * CrashReporter reports this class as tracked.
 */
package app.events

import app.common.CrashReportGate
import app.common.SettingsManager
import app.core.AppInfo
import app.crash.CrashReporter
import app.support.AppEvent
import org.json.JSONObject

object EventFilter {
    /**
     * Nothing here sets this flag, so filterEvents does nothing until another caller turns it on.
     */
    @JvmField
    var filterEnabled = false

    @JvmField
    val deprecatedEvents = ArrayList<DeprecatedEvent>()

    @JvmField
    val deprecatedEventNames = HashSet<String>()

    @JvmStatic
    fun filterEvents(events: MutableList<AppEvent>) {
        if (CrashReporter.isTracked(EventFilter::class.java)) return
        try {
            if (!this.filterEnabled) {
                return
            }
            var i = 0
            while (i < events.size) {
                val appEvent = events[i]
                if (this.deprecatedEventNames.contains(appEvent.eventName)) {
                    events.removeAt(i)
                    // Steps back so the element that shifted into slot i is checked too: for [a,
                    // x, x] with x deprecated, both x entries are removed.
                    i--
                }
                i++
            }
        } catch (t: Throwable) {
            CrashReporter.recordCrash(t, EventFilter::class.java)
        }
    }

    @Synchronized
    fun loadDeprecatedEvents() {
        if (CrashReporter.isTracked(this)) return
        try {
            val settings =
                SettingsManager.getAppSettings(AppInfo.getAppId(), false) ?: return

            val eventsKey = settings.getJSON()
            // Returns before the clears below, so missing or empty JSON keeps the collections from
            // the previous load.
            if (eventsKey == null || eventsKey.length <= 0) {
                return
            }
            val jsonObject = JSONObject(eventsKey)


            // Both collections are rebuilt from scratch, so an event dropped from the JSON stops
            // being filtered.
            this.deprecatedEvents.clear()
            this.deprecatedEventNames.clear()
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val next = keys.next()

                val value = jsonObject.getJSONObject(next)
                if (value != null) {
                    if (value.optBoolean("is_deprecated_event")) {
                        this.deprecatedEventNames.add(next)
                    } else {
                        val deprecatedParamJsonArray =
                            value.optJSONArray("deprecated_param")
                        // Stays empty when the entry has no deprecated_param array.
                        var deprecatedParam: List<String> = ArrayList()
                        val deprecatedEvent = DeprecatedEvent()
                        deprecatedEvent.eventName = next
                        deprecatedEvent.deprecatedParams = deprecatedParam

                        if (deprecatedParamJsonArray != null) {
                            deprecatedParam =
                                CrashReportGate.parseDeprecatedParams(deprecatedParamJsonArray)
                            deprecatedEvent.deprecatedParams = deprecatedParam
                        }
                        this.deprecatedEvents.add(deprecatedEvent)
                    }
                }
            }
        } catch (e: Exception) {
        } catch (th: Throwable) {
            CrashReporter.recordCrash(th, this)
        }
    }
}

/*
 * Singleton holding event-reporting settings: initialize checks the APP_EVENTS logging behavior,
 * stores an EventConfig and gives transformedEvents a fresh empty list.
 */
package app.events2

import java.net.HttpURLConnection
import sdk.AppInfo
import sdk.LoggingBehavior

object AppEvents {
    private val successCodes = hashSetOf(HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_ACCEPTED)

    private val retryCodes = hashSetOf(
        HttpURLConnection.HTTP_UNAVAILABLE,
        HttpURLConnection.HTTP_GATEWAY_TIMEOUT,
        429,
    )

    private var config: EventConfig? = null
    /**
     * Being lateinit, reading this before initialize throws UninitializedPropertyAccessException;
     * each initialize call replaces the list.
     */
    lateinit var transformedEvents: List<Any?>

    private var count = 0

    fun initialize(
        openTime: String?,
        url: String,
        apiSecret: String?
    ) {
        AppInfo.checkLoggingBehavior(LoggingBehavior.APP_EVENTS)
        config = EventConfig(openTime, url, apiSecret)
        transformedEvents = ArrayList<Any?>()
    }
}

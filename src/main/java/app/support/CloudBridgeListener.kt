/*
 * Settings, component and error callbacks whose behaviour is chosen by type. In setEnabled, type 0
 * starts automatic logging and every other type issues a GET request for the cloudbridge settings.
 * Disconnect notices are ignored.
 */
package app.support

import app.component.Component
import app.container.DependencyContainer
import app.logging.AutoLogging
import app.crash.CrashReporter
import app.http.AppInfo
import app.http.GraphRequest
import app.http.HttpMethod
import app.http.LoggingBehavior
import app.http.RequestOptions
import app.settings.SettingsListener
import app.ui.layout.ErrorInfo
import app.ui.layout.ErrorListener
import com.google.android.gms.internal.play_billing.B_2
import com.google.firebase.dynamiclinks.internal.FirebaseDynamicLinkRegistrar
import org.json.JSONException

/**
 * Settings, component and error callback whose behaviour is picked by {@code type}.
 */
class CloudBridgeListener(
    @JvmField val type: Int
) : SettingsListener, Component, ErrorListener {
    override fun create(container: DependencyContainer): Any? =
        FirebaseDynamicLinkRegistrar.a(container)

    override fun setEnabled(enabled: Boolean) {
        // Only an enabled call does anything; false is ignored for every type.
        when (type) {
            0 -> {
                if (enabled) {
                    // Skipped while CrashReporter reports AutoLogging as tracked. Any throwable
                    // from starting is recorded against AutoLogging instead of escaping.
                    if (!CrashReporter.isTracked(AutoLogging::class.java)) {
                        try {
                            // The started flag is set before start() is called.
                            AutoLogging.started.set(true)
                            AutoLogging.start()
                        } catch (throwable: Throwable) {
                            CrashReporter.recordCrash(throwable, AutoLogging::class.java)
                        }
                    }
                }
            }

            else -> if (enabled) {
                val loggingBehavior = LoggingBehavior.APP_EVENTS

                try {
                    // The path is the app id followed by /cloudbridge_settings; for example, id
                    // 123 gives 123/cloudbridge_settings.
                    val request = GraphRequest(null, AppInfo.getAppId() + "/cloudbridge_settings",
                        null, HttpMethod.GET, RequestOptions(1))
                    AppInfo.enableLogging(loggingBehavior)
                    request.execute()
                } catch (throwable: JSONException) {
                    B_2.r(throwable)
                    AppInfo.enableLogging(loggingBehavior)
                }
            }
        }
    }

    override fun onDisconnected(info: ErrorInfo, code: Int) {
    }
}

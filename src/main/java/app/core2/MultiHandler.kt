/*
 * Groups the behaviour of many callback and strategy interfaces in one class, with the integer
 * mode fixed at construction choosing a branch in each method that depends on it. The arithmetic
 * methods each pick one of three formulas by mode, and many interface methods return null, an
 * empty value or nothing. removeLocationUpdates drops a callback's request from the service's
 * holder map under that map's lock, then either answers locally or sends one of two binder
 * transactions, depending on an advertised feature. The companion holds shared instances and
 * helpers for token redaction, overwriting a file by renaming, and picking a language-specific
 * string out of JSON.
 */
package app.core2

import android.graphics.Rect
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import app.ads.BaseLocationSource
import app.ads.BinderProxyBase
import app.ads.CallbackHolder
import app.ads.CallbackHolderBase
import app.ads.CallbackRegistration
import app.ads.ConfiguredProvider
import app.ads.ContextProvider
import app.ads.EventAccumulator
import app.ads.EventRecord
import app.ads.ExifException
import app.ads.LocationServiceBinder
import app.ads.LocationServiceStub
import app.ads.LoggerHolder
import app.ads.ParcelWriter
import app.ads.ProviderChecks
import app.ads.ProviderDefaults
import app.ads.RegistrationResultCallback
import app.ads.RequestHolder
import app.ads.SimpleProvider
import app.ads.StatusResultCallback
import app.ads.UnitHolder
import app.ads.UpdateRegistration
import app.operation.ConfigOptions
import app.core4.CommonUtils
import app.data.AppInfo
import app.data.LoggingBehavior
import app.dispatch.EventAccumulatorCallback
import app.dispatch.PendingTask
import app.dispatch.ResultCallback
import app.dispatch.SentenceTypeMap
import app.future.ResultFuture
import app.future.ResultFutures
import app.logging.LogRedaction
import app.routing.RoutingMapper
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Locale

class MultiHandler(@JvmField val mode: Int) : SentenceTypeMap, EventAccumulatorCallback, BaseLocationSource, CallbackHolderBase, UnitHolder, LoggerHolder, ContextProvider, RoutingMapper, EventAccumulator {

    /**
     * Mode 1 returns angle unchanged, mode 5 returns the constant 1.0, and every other mode
     * negates startAngle, so mode 0 with startAngle 30 gives -30.0.
     */
    override fun computeDifference(startAngle: Double, angle: Double): Double {
        return when (mode) {
            1 -> angle
            5 -> 1.0
            else -> -startAngle
        }
    }

    /**
     * Mode 1 gives -startAngle, mode 5 gives endAngle, and all other modes give the constant 1.0.
     */
    override fun computeNegation(startAngle: Double, endAngle: Double): Double {
        return when (mode) {
            1 -> -startAngle
            5 -> endAngle
            else -> 1.0
        }
    }

    /**
     * Mode 2 gives outerRadius/factor, for example factor 2 and outerRadius 10 give 5.0; mode 3
     * gives -innerRadius/outerRadius; other modes give -factor/innerRadius. Double division by
     * zero yields infinity or NaN instead of throwing.
     */
    override fun computeQuotient(factor: Double, innerRadius: Double, outerRadius: Double): Double {
        return when (mode) {
            2 -> outerRadius / factor
            3 -> -innerRadius / outerRadius
            else -> -factor / innerRadius
        }
    }

    /**
     * Mode 2 gives endAngle/startAngle (90 and 45 give 2.0), mode 3 gives -startAngle/innerRadius,
     * and other modes give innerRadius/endAngle.
     */
    override fun computeRatio(startAngle: Double, endAngle: Double, innerRadius: Double): Double {
        return when (mode) {
            2 -> endAngle / startAngle
            3 -> -startAngle / innerRadius
            else -> innerRadius / endAngle
        }
    }

    /**
     * Mode 1 ignores both inputs and returns -1.0, mode 5 passes first through, and other modes
     * return -second.
     */
    override fun computeSignedValue(first: Double, second: Double): Double {
        return when (mode) {
            1 -> -1.0
            5 -> first
            else -> -second
        }
    }

    /**
     * Only mode 18 builds the plain provider; every other mode reads the shared default config and
     * runs the check on it before constructing the configured provider.
     */
    override fun createProvider(): Any {
        return when (mode) {
            18 -> SimpleProvider()
            else -> {
                val config = ProviderDefaults.config
                ProviderChecks.check(config)
                ConfiguredProvider(config)
            }
        }
    }

    /**
     * All three arguments are ignored; the future is already complete and holds an empty list.
     */
    override fun emptyFuture(value: ArrayList<*>, previous: Int, size: Int): ResultFuture {
        return ResultFutures.immediate(Collections.emptyList<Any>())
    }

    override fun getBounds(): Rect {
        // A new Rect each call, so a caller that changes it affects no one else.
        return Rect()
    }

    override fun getState(): ConfigOptions? {
        return null
    }

    override fun restoreState(state: ConfigOptions?) {
    }

    override fun record(event: EventRecord?) {
    }

    override fun onPositionChanged(position: Int) {
    }

    override fun onCompleted() {
    }

    override fun onError(error: Throwable?, message: String?, progress: Float) {
    }

    override fun onFailure(error: Exception?, message: String?) {
    }

    override fun onComplete(task: PendingTask?): Any? {
        return null
    }

    override fun getSummaryText(preference: Preference): CharSequence? {
        // The cast throws ClassCastException for any other preference type; null or empty text
        // shows the fallback string resource, otherwise the stored text is the summary.
        val editTextPreference = preference as EditTextPreference
        return if (TextUtils.isEmpty(editTextPreference.text)) editTextPreference.context.getString(2132018024) else editTextPreference.text
    }

    override fun onResult(code: Int, data: Serializable?) {
        // Codes 9, 0 and any unlisted code map to an empty message, which is still logged.
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6, 7 and 8 are logged at error level with data cast to Throwable, so a non-null
        // data that is not a Throwable throws ClassCastException here; every other code is logged
        // at debug level.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
    }

    override fun onCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    fun removeLocationUpdates(locationService: LocationServiceStub, locationCallback: CallbackHolder, notifyService: Boolean, resultCallback: ResultCallback) {
        // The whole removal, including the transaction, runs under the requestHolders lock, so no
        // other user of that map sees it half-done.
        synchronized(locationService.requestHolders) {
            val requestHolder = locationService.requestHolders.remove(locationCallback) as RequestHolder?
            if (requestHolder == null) {
                // No request was registered for this callback, so failure is reported and nothing
                // is sent to the service.
                resultCallback.setResult(false)
            } else {
                // The listener is cleared locally before, and regardless of, any remote call.
                requestHolder.callbackHolder.listenerHolder().clear()
                if (notifyService) {
                    val features = locationService.availableFeatures()
                    if (features != null) {
                        // The callback-based path needs the feature with this exact name at
                        // version 1 or above; without it, or when no features are known, control
                        // falls through to the update-registration transaction below.
                        val feature = features.firstOrNull { "location_updates_with_callback" == it.name }
                        if (feature != null && feature.version() >= 1L) {
                            // The service supports removal through a callback registration
                            val service: BinderProxyBase = locationService.service() as LocationServiceBinder
                            // The identity hash code labels the registration with this particular
                            // holder object.
                            val identityHashCode = System.identityHashCode(requestHolder)
                            val registration = CallbackRegistration(2, null, requestHolder, null, "ILocationCallback@$identityHashCode")
                            val callback = RegistrationResultCallback(true, resultCallback)
                            val parcel = service.obtainParcel()
                            ParcelWriter.write(parcel, registration)
                            parcel.writeStrongBinder(callback)
                            service.transact(parcel, 89)
                            // Returning here means the service receives exactly one removal
                            // request.
                            return
                        }
                    }
                    val service: BinderProxyBase = locationService.service() as LocationServiceBinder
                    // On this path the result travels inside the registration object instead of
                    // being written as a separate binder.
                    val callback = StatusResultCallback(true, resultCallback)
                    val registration = UpdateRegistration(2, null, null, requestHolder, null, callback, null)
                    val parcel = service.obtainParcel()
                    ParcelWriter.write(parcel, registration)
                    service.transact(parcel, 59)
                } else {
                    // Without notifying the service, removal is local only and reported as
                    // successful at once.
                    resultCallback.setResult(true)
                }
            }
        }
    }

    @Synchronized
    fun registerAccessToken(accessToken: String) {
        AppInfo.isLoggingEnabled(LoggingBehavior.INCLUDE_ACCESS_TOKENS)
        // Registers the token with the shared redaction map so that log output substitutes the
        // placeholder for it.
        replaceWithPlaceholder(accessToken)
    }

    @Synchronized
    fun replaceWithPlaceholder(original: String) {
        // Keyed by the raw string, so registering the same token twice overwrites one entry; the
        // lock is this instance's, not the map's.
        LogRedaction.replacements[original] = "ACCESS_TOKEN_REMOVED"
    }

    companion object {
        @JvmField
        var primaryInstance: MultiHandler? = null

        @JvmField
        var secondaryInstance: MultiHandler? = null

        /**
         * Modes 22 and 23 match no explicit branch above, so these instances take every else
         * branch, for example the configured provider.
         */
        @JvmField
        val INSTANCE_22 = MultiHandler(22)

        @JvmField
        val INSTANCE_23 = MultiHandler(23)

        @JvmStatic
        fun logEventWithTag(behavior: LoggingBehavior, tag: String, string: String) {
            logEvent(behavior, tag, string)
        }

        @JvmStatic
        fun logEvent(behavior: LoggingBehavior, tag: String, string: String) {
            // Only the behavior check is made; nothing is written
            AppInfo.isLoggingEnabled(behavior)
        }

        @JvmStatic
        @Throws(ExifException::class)
        fun renameOverwrite(file: File, file2: File): Uri {
            // Only a failed rename throws; the delete result is ignored, and the old target is
            // already gone even when the rename then fails.
            if (file2.exists()) {
                file2.delete()
            }
            if (!file.renameTo(file2)) {
                throw ExifException("Failed to overwrite the file: " + file2.absolutePath, null)
            }
            return Uri.fromFile(file2)
        }

        @JvmStatic
        fun pickLocalizedValue(map: LinkedHashMap<String, String>): String {
            // Each key is reduced to Locale(key).getLanguage(), which lowercases it, so keys
            // differing only in case collapse and the later entry wins; with entries de and en and
            // a French default locale the en value is returned, and with neither the default
            // language nor English present it throws IllegalArgumentException.
            val byLanguage = LinkedHashMap<String, String>(map.size)
            for (entry in map.entries) {
                val key = entry.key
                byLanguage.put(Locale(key).getLanguage(), entry.value)
            }
            var result = byLanguage[Locale.getDefault().getLanguage()]
            if (result == null) {
                result = byLanguage[Locale.ENGLISH.getLanguage()]
                if (result == null) {
                    throw IllegalArgumentException("Required value was null.")
                }
            }
            return result
        }

        @JvmStatic
        fun parseLocalizedJson(jsonElement: JsonElement): Serializable {
            val jsonObject: JsonObject
            try {
                jsonObject = jsonElement.jsonObject
            } catch (error: Throwable) {
                return CommonUtils.toFailure(error)
            }
            return try {
                val values = LinkedHashMap<String, String>(jsonObject.size)
                for (entry in jsonObject.entries) {
                    values.put(entry.key, entry.value.jsonPrimitive.content)
                }
                pickLocalizedValue(values)
            } catch (error: Throwable) {
                CommonUtils.toFailure(error)
            }
        }
    }
}

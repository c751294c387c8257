/*
 * Implements many unrelated interfaces in one class whose behaviour is picked by the mode fixed at
 * construction. The numeric methods h, i, m, r and s return a different expression per mode, and
 * toString has fixed text only for mode 22. The companion holds shared instances and static
 * helpers that parse error-code JSON, send crash reports, build the default error classification
 * and compute a tab's indicator rectangle. Other instance methods route a location request through
 * a binder, look up a binder interface, summarise a list preference and turn a captured image into
 * a packet. The only state besides mode is in the companion and in K2.m_2.e.
 */
package app.billing.util

// The parts of FlexibleOperator that are not in the build: copies of library internals that R8
// merged into it (CameraX image capture and metadata, Room's open-helper factory, Material's tab
// indicator and edge treatment, facebook-core error classification and crash reports,
// play-services-location's binder, UMP's form log, androidx.preference's summary provider), which
// callers take from the real libraries, and billingPreferences, which nothing calls. The billing
// facade and sortLocations are built (FlexibleOperator.kt).

import android.content.SharedPreferences
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.IBinder
import android.os.Parcel
import android.text.TextUtils
import android.util.Log
import android.util.Size
import android.view.View
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.billing.BillingRepository
import app.billing.SortComparator
import app.billinglib.BillingLibrary
import app.comparison.ReferenceComparator
import app.feature.OnPurchaseStateChangedListener
import app.location.LocationData
import app.location4.SortType
import com.google.android.material.tabs.TabLayout
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.nio.Buffer
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject

/**
 * mode never changes after construction; methods that don't check it act the same for every
 * instance.
 */
open class FlexibleOperator(@JvmField val mode: Int) : B0.f_2, B0.e_2, C1.q_2, E.M0_2, Z5.g_2, d6.b_2, H1.c_2,
    S7.c_2, ja.j_2, o6.o_2, X6.a_2, O1.b_2 {
    companion object {
        @JvmField
        var primaryInstance: FlexibleOperator? = null

        @JvmField
        var secondaryInstance: FlexibleOperator? = null

        /**
         * Modes 23 and 24 hit no numbered branch, so h, i, m, r and s take their else branches:
         * h(1.0, 2.0, 4.0) gives −1/4 = −0.25.
         */
        @JvmField
        val defaultOperator = FlexibleOperator(23)

        @JvmField
        val alternateOperator = FlexibleOperator(24)

        @JvmStatic
        fun billingPreferences(): SharedPreferences {
            // requireNotNull throws IllegalArgumentException when BillingLibrary.instance is null;
            // mode 0 opens the file privately.
            val library = requireNotNull(BillingLibrary.instance)
            return library.context.getSharedPreferences("billing-lib-android3", 0)
        }

        /** Maps each non-zero error code to its non-zero subcodes, or null when there are no items. */
        @JvmStatic
        fun parseErrorCodes(json: JSONObject): HashMap<Int, Set<Int>?>? {
            // optJSONArray gives null for a missing key or a non-array; that and an empty array
            // both return null rather than an empty map.
            val items = json.optJSONArray("items")
            if (items == null || items.length() == 0) {
                return null
            }
            val codes = HashMap<Int, Set<Int>?>()
            for (i in 0 until items.length()) {
                // Non-object items are skipped, and a missing or non-numeric code reads as 0 and
                // is skipped too.
                val item = items.optJSONObject(i) ?: continue
                val code = item.optInt("code")
                if (code == 0) {
                    continue
                }
                val subcodesArray = item.optJSONArray("subcodes")
                // subcodes stay null without a non-empty array, but an array of only zeros gives
                // an empty set: {"code":190,"subcodes":[0,460]} maps 190 to {460}, and {"code":2}
                // maps 2 to null. A repeated code keeps its last item.
                var subcodes: HashSet<Int>? = null
                if (subcodesArray != null && subcodesArray.length() > 0) {
                    subcodes = HashSet()
                    for (j in 0 until subcodesArray.length()) {
                        val subcode = subcodesArray.optInt(j)
                        if (subcode != 0) {
                            subcodes.add(subcode)
                        }
                    }
                }
                codes[code] = subcodes
            }
            return codes
        }

        @JvmStatic
        fun sendCrashReports() {
            // Nothing is read or sent when K2.K_2.A() is true.
            if (K2.K_2.A()) {
                return
            }
            val directory: File? = z6.g_2.l()
            // A null directory or a null listFiles result gives no files; each file becomes a
            // report through z2.i_2.t and stays only if its a() is true.
            val files = directory?.listFiles(K2.I_2(1)) ?: emptyArray()
            val reports = files.map { z2.i_2.t(it) }.filter { (it as M2.d_2).a() }
            // Sorting comes before the cut, so the first five in E.t0_2(4)'s order are sent, while
            // N2.b_2 gets the whole sorted list.
            val sortedReports = reports.sortedWith(E.t0_2(4))
            // At most five reports are sent.
            val array = JSONArray()
            for (i in 0 until min(sortedReports.size, 5)) {
                array.put(sortedReports[i])
            }
            z6.g_2.v("crash_reports", array, N2.b_2(1, sortedReports))
        }

        @JvmStatic
        fun indicatorRectForTab(tabLayout: TabLayout, tab: View?): RectF {
            // A missing tab gives an all-zero rectangle.
            if (tab == null) {
                return RectF()
            }
            // When I0 is false and the tab is an I7.j_2, the rectangle is content-sized and
            // centred on the tab, widened to the minimum if narrower; otherwise it is the tab's
            // full bounds. A tab spanning 100–300 by 0–48 with 80×20 content and a smaller minimum
            // gives 160–240 by 14–34. Integer division truncates odd sizes.
            if (!tabLayout.I0 && tab is I7.j_2) {
                val contentWidth = tab.contentWidth
                val contentHeight = tab.contentHeight
                val minWidth = u7.n_2.e(tab.context, 24).toInt()
                val width = if (contentWidth < minWidth) minWidth else contentWidth
                val centerX = (tab.right + tab.left) / 2
                val centerY = (tab.bottom + tab.top) / 2
                val halfWidth = width / 2
                val top = centerY - contentHeight / 2
                val bottom = contentHeight / 2 + centerY
                return RectF(
                    (centerX - halfWidth).toFloat(),
                    top.toFloat(),
                    (halfWidth + centerX).toFloat(),
                    bottom.toFloat()
                )
            }
            return RectF(tab.left.toFloat(), tab.top.toFloat(), tab.right.toFloat(), tab.bottom.toFloat())
        }

        @JvmStatic
        fun createDefaultErrorClassification(): K2.m_2 {
            // Codes 2, 4, 9, 17 and 341 go in one map, and 102, 190 and 412 in the other, all
            // without subcodes; the other four arguments are null.
            val errorCodes = hashMapOf<Int, Set<Int>?>(2 to null, 4 to null, 9 to null, 17 to null, 341 to null)
            val otherErrorCodes = hashMapOf<Int, Set<Int>?>(102 to null, 190 to null, 412 to null)
            return K2.m_2(null, errorCodes, otherErrorCodes, null, null, null)
        }
    }

    /** Moves the indicator between two tabs by interpolating their left and right edges. */
    open fun updateIndicatorForOffset(
        tabLayout: TabLayout,
        startTab: View?,
        endTab: View?,
        offset: Float,
        indicator: Drawable
    ) {
        // A null tab yields a zero rectangle, so its edges interpolate from 0; top and bottom are
        // kept from the current bounds.
        val startRect = indicatorRectForTab(tabLayout, startTab)
        val endRect = indicatorRectForTab(tabLayout, endTab)
        indicator.setBounds(
            c7.a_2.c(startRect.left.toInt(), offset, endRect.left.toInt()),
            indicator.bounds.top,
            c7.a_2.c(startRect.right.toInt(), offset, endRect.right.toInt()),
            indicator.bounds.bottom
        )
    }

    /**
     * Passes the configuration's fields to P1.h_2 in the order context, name, callback, d, e.
     */
    override fun a(configuration: O1.a_2): O1.c_2 {
        val name = configuration.b
        val callback = configuration.c
        val context = configuration.a
        val useNoBackupDirectory = configuration.d
        val allowDataLossOnRecovery = configuration.e
        return P1.h_2(context, name, callback, useNoBackupDirectory, allowDataLossOnRecovery)
    }

    /**
     * These overrides do nothing or return false or null, whatever the mode.
     */
    override fun b(value: N.h0_2?) {}

    override fun c(): Boolean = false

    override fun d(): Boolean = false

    override fun e(task: X6.n_2?): Any? = null

    /**
     * Tries three ways to get a location, in order: callback updates (code 90), last location with
     * request (code 82) and a plain call (code 7). A feature is used only when the client lists it
     * with r0() of at least 1, and each path returns once sent.
     */
    override fun e0(client: Any?, taskSource: Any?) {
        val completionSource = taskSource as X6.h_2
        val gmsClient: q6.e_2 = client as L6.h_2
        val request = O6.e_2(Long.MAX_VALUE, 0, false, null)
        // A null feature list skips straight to the next check.
        val features = gmsClient.h()
        if (features != null) {
            var callbackFeature: m6.d_2? = null
            for (feature in features) {
                if ("location_updates_with_callback" == feature.X) {
                    callbackFeature = feature
                    break
                }
            }
            if (callbackFeature != null && callbackFeature.r0() >= 1L) {
                val service: E6.a_2 = gmsClient.t() as L6.B_2
                // On both feature paths completionSource is completed later through L6.d_2, not by
                // this method.
                val callback = L6.d_2(2, completionSource)
                val registration = L6.j_2(4, null, callback, null, null)
                val data = service.P0()
                L6.b_2.b(data, request)
                L6.b_2.b(data, registration)
                service.S0(data, 90)
                return
            }
        }
        val requestFeatures = gmsClient.h()
        if (requestFeatures != null) {
            var requestFeature: m6.d_2? = null
            for (feature in requestFeatures) {
                if ("get_last_location_with_request" == feature.X) {
                    requestFeature = feature
                    break
                }
            }
            if (requestFeature != null && requestFeature.r0() >= 1L) {
                val service: E6.a_2 = gmsClient.t() as L6.B_2
                val callback = L6.d_2(2, completionSource)
                val data = service.P0()
                L6.b_2.b(data, request)
                // The callback binder is written after the request, so the parcel's order is
                // request, then binder.
                data.writeStrongBinder(callback)
                service.S0(data, 82)
                return
            }
        }
        // Neither feature is available: read the last location synchronously.
        val service: E6.a_2 = gmsClient.t() as L6.B_2
        val data = service.P0()
        val reply = Parcel.obtain()
        // Flag 0 makes a blocking call, and readException rethrows a remote error. On a
        // RuntimeException the reply is recycled before rethrowing, data is always recycled, and
        // on success the reply is recycled after the location is read.
        try {
            service.f.transact(7, data, reply, 0)
            reply.readException()
        } catch (e: RuntimeException) {
            reply.recycle()
            throw e
        } finally {
            data.recycle()
        }
        // A reply without a location completes the source with null.
        val location = L6.b_2.a(reply, Location.CREATOR) as Location?
        reply.recycle()
        completionSource.b(location)
    }

    override fun f(code: Int, value: Serializable?) {}

    override fun g(error: N8.p_2) {
        Log.e("UserMessagingPlatform", "Failed to load and cache a form, error=" + error.b)
    }

    /**
     * Mode 3 gives third/second and mode 4 second/first, so h(1.0, 2.0, 6.0) is 3.0 in mode 3. A
     * zero divisor gives Infinity or NaN rather than throwing.
     */
    override fun h(first: Double, second: Double, third: Double): Double = when (mode) {
        3 -> third / second
        4 -> second / first
        else -> -first / third
    }

    /**
     * Mode 1 negates first, mode 2 always returns −1.0, and other modes return second.
     */
    override fun i(first: Double, second: Double): Double = when (mode) {
        1 -> -first
        2 -> -1.0
        else -> second
    }

    override fun j(enabled: Boolean) {}

    override fun k(binder: IBinder?): Any? {
        // Loads the stub class before the interface lookup.
        E6.d1_2.e
        // E6.d1_2.e is touched even when the binder is null.
        if (binder == null) {
            return null
        }
        val localInterface = binder.queryLocalInterface("com.google.android.gms.ads.measurement.IMeasurementManager")
        // A same-process implementation is returned as it is; otherwise the binder is wrapped with
        // the same descriptor string.
        return if (localInterface is E6.e1_2) {
            localInterface
        } else {
            E6.c1_2(binder, "com.google.android.gms.ads.measurement.IMeasurementManager", 0)
        }
    }

    override fun l(enabled: Boolean) {}

    /**
     * Mode 1 gives −1.0, mode 2 second, others −first.
     */
    override fun m(first: Double, second: Double): Double = when (mode) {
        1 -> -1.0
        2 -> second
        else -> -first
    }

    override fun n() {}

    /**
     * Throws ClassCastException for other preference types; a null or empty B() shows the fixed
     * string resource instead.
     */
    override fun o(preference: Preference): CharSequence? {
        val listPreference = preference as ListPreference
        return if (TextUtils.isEmpty(listPreference.B())) {
            listPreference.X.getString(2132018024)
        } else {
            listPreference.B()
        }
    }

    override fun p(image: L.E_2?): Boolean = false

    override fun q(): L.E_2? = null

    /**
     * Mode 3 gives −first/second, mode 4 third/first, others −second/third.
     */
    override fun r(first: Double, second: Double, third: Double): Double = when (mode) {
        3 -> -first / second
        4 -> third / first
        else -> -second / third
    }

    /**
     * Mode 1 gives −second, mode 2 first, others 1.0.
     */
    override fun s(first: Double, second: Double): Double = when (mode) {
        1 -> -second
        2 -> first
        else -> 1.0
    }

    open fun processImage(input: Any?): Any? {
        val request = input as M.e_2
        val image: L.E_2 = request.b
        // EXIF is read only for format 256, which the checks below call JPEG; other formats get
        // null.
        val exif: O.g_2? = if (image.o0() == 256) {
            try {
                // Reading advances the buffer, so it is rewound before copying and again
                // afterwards to leave the plane readable from the start.
                val buffer = image.r()[0].i()
                (buffer as Buffer).rewind()
                val bytes = ByteArray(buffer.capacity())
                buffer.get(bytes)
                val extracted = O.g_2(k1.g_2(ByteArrayInputStream(bytes)))
                (image.r()[0].i() as Buffer).rewind()
                extracted
            } catch (e: IOException) {
                // An IOException from parsing is rethrown as L.C_2 with the cause attached.
                throw L.C_2("Failed to extract EXIF data.", e)
            }
        } else {
            null
        }
        // Rotation from the EXIF data is applied only when the quirk is absent.
        val rotateByExif = T.b_2.a.g(T.c_2::class.java) == null
        val info: M.l_2 = request.a
        val packet: W.c_2
        if (rotateByExif && image.o0() == 256) {
            I0.e_2.g("JPEG image must have exif.", exif)
            val size = Size(image.n(), image.c())
            // exif!! throws if no EXIF was read. The angle can be negative, and ((x % 360) + 360)
            // % 360 brings it into 0–359: info.c 90 with EXIF 180 gives −90, which becomes 270.
            // When O.q_2.c accepts the angle, width and height swap.
            val rotationDegrees = info.c - exif!!.b()
            val rotatedSize = if (O.q_2.c((rotationDegrees % 360 + 360) % 360)) {
                Size(size.height, size.width)
            } else {
                size
            }
            val matrix = O.q_2.a(
                RectF(0.0f, 0.0f, size.width.toFloat(), size.height.toFloat()),
                RectF(0.0f, 0.0f, rotatedSize.width.toFloat(), rotatedSize.height.toFloat()),
                rotationDegrees,
                false
            )
            // Mapping through a rotation can flip edges, so sort() puts left ≤ right and top ≤
            // bottom before rounding to whole pixels.
            val cropRectF = RectF(info.b)
            matrix.mapRect(cropRectF)
            cropRectF.sort()
            val cropRect = Rect()
            cropRectF.round(cropRect)
            // The packet carries the EXIF rotation, and a transform of info.e followed by the
            // rotation matrix.
            val exifRotation = exif.b()
            val transform = Matrix(info.e)
            transform.postConcat(matrix)
            val captureResult = (image.w() as R.b_2).a
            image.o0()
            packet = W.c_2(image, exif, image.o0(), rotatedSize, cropRect, exifRotation, transform, captureResult)
        } else {
            // Without EXIF rotation the crop, rotation and transform from info are used unchanged
            // with the image's own size.
            val cropRect = info.b
            val captureResult = (image.w() as R.b_2).a
            val size = Size(image.n(), image.c())
            if (image.o0() == 256) {
                I0.e_2.g("JPEG image must have Exif.", exif)
            }
            packet = W.c_2(image, exif, image.o0(), size, cropRect, info.c, info.e, captureResult)
        }
        return packet
    }

    /**
     * Only mode 22 has fixed text; other modes use Any's default.
     */
    override fun toString(): String = when (mode) {
        22 -> "Metadata{mIsReversedHorizontal=false, mIsReversedVertical=false, mLocation=null}"
        else -> super.toString()
    }

    /**
     * True only for instances of MarkedOperator.
     */
    open fun isMarked(): Boolean = this is MarkedOperator

    @Synchronized
    open fun getErrorClassification(): K2.m_2 {
        if (K2.m_2.e == null) {
            K2.m_2.e = createDefaultErrorClassification()
        }
        return K2.m_2.e
            ?: throw NullPointerException("null cannot be cast to non-null type com.facebook.internal.FacebookRequestErrorClassification")
    }

    /**
     * Draws a straight edge to (length, 0); center and interpolation are ignored.
     */
    open fun appendEdge(length: Float, center: Float, interpolation: Float, path: PathBuilder) {
        path.lineTo(length, 0.0f)
    }
}

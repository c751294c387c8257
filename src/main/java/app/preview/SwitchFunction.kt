package app.preview

import android.content.Intent
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import app.ads.SdkStatus
import app.bundle.bundleWith
import app.bundle.emptyBundle
import app.config.AppConfig
import app.download.DownloadProgressView
import app.dsl.DialogSpec
import app.format.formatBytes
import app.geo.GeoPoint
import app.list.ListEntry
import app.model.DownloadRate
import app.model.RouteLine
import app.navigation.Route
import app.option.Option
import app.reward.RewardedAdDialog
import app.start.StartFragment
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.time.Duration.Companion.minutes
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement

/** Single-argument functions shared by several call sites; [id] selects the body. */
class SwitchFunction(val id: Int) : (Any?) -> Any? {

    /**
     * Each branch casts input to the type its id expects, and a wrong type throws
     * ClassCastException. Any id outside 0..25 takes the else branch.
     */
    override fun invoke(input: Any?): Any? = when (id) {
        // A failed result and a null value both give false.
        0 -> ((input as Result<*>).getOrNull() as Boolean?) ?: false
        1 -> {
            // The route is ignored, and the target is always StartFragment with an empty bundle.
            input as Route
            Pair(StartFragment::class, emptyBundle())
        }
        2 -> {
            input as Boolean
            Unit
        }
        3 -> (input as TextView).text.toString()
        4 -> {
            (input as JsonBuilder).ignoreUnknownKeys = true
            Unit
        }
        // A null result counts as not failed.
        5 -> (input as Result<*>?)?.isFailure == true
        6 -> {
            (input as JsonBuilder).ignoreUnknownKeys = true
            Unit
        }
        7 -> {
            input as OnBackPressedCallback
            Unit
        }
        8 -> {
            input as OnBackPressedCallback
            Unit
        }
        9 -> {
            val pair = input as Pair<*, *>
            "(" + pair.first + "=" + pair.second + ")"
        }
        10 -> {
            input as ClassSerialDescriptorBuilder
            Unit
        }
        11 -> {
            input as OnBackPressedCallback
            Unit
        }
        12 -> {
            val builder = input as ClassSerialDescriptorBuilder
            builder.element("JsonPrimitive", Za.p_2(ValueSupplier(2)))
            builder.element("JsonNull", Za.p_2(ValueSupplier(3)))
            builder.element("JsonLiteral", Za.p_2(ValueSupplier(4)))
            builder.element("JsonObject", Za.p_2(ValueSupplier(5)))
            builder.element("JsonArray", Za.p_2(ValueSupplier(6)))
            Unit
        }
        13 -> {
            @Suppress("UNCHECKED_CAST")
            val (key, value) = input as Map.Entry<String, JsonElement>
            val builder = StringBuilder()
            ab.D_2.a(key, builder)
            builder.append(':').append(value).toString()
        }
        14 -> {
            val pair = input as Pair<*, *>
            val state = if ((pair.second as SdkStatus).state() == 2) "READY" else "NOT_READY"
            "${pair.first} is $state"
        }
        15 -> {
            input as DialogSpec
            Unit
        }
        16 -> {
            val line = input as RouteLine?
            if (line == null) {
                emptyList()
            } else {
                // Points along the great circle between start and end.
                val start = line.start
                val end = line.end
                val lat1 = Math.toRadians(start.latitude)
                val lng1 = Math.toRadians(start.longitude)
                val lat2 = Math.toRadians(end.latitude)
                val lng2 = Math.toRadians(end.longitude)
                // This is the haversine of the central angle, and the next line turns it into the
                // angle in radians.
                val haversine = sin((lng2 - lng1) / 2.0).pow(2.0) * (cos(lat2) * cos(lat1)) +
                        sin((lat2 - lat1) / 2.0).pow(2.0)
                val angle = atan2(sqrt(haversine), sqrt(1.0 - haversine)) * 2.0
                // There is one step per whole unit returned by distanceTo, and the end point is
                // added. A distance of 3.7 gives steps 3 and points at fractions 0, 1/3, 2/3 and
                // 1.
                val steps = (start.distanceTo(end) / 1.0).toInt()
                (0..steps).map { step ->
                    val fraction = step.toDouble() / steps
                    // These are the spherical interpolation weights. Fraction 0 gives 1 and 0,
                    // which is the start, and fraction 1 gives 0 and 1, which is the end.
                    val startWeight = sin((1.0 - fraction) * angle) / sin(angle)
                    val endWeight = sin(fraction * angle) / sin(angle)
                    val x = cos(lng2) * (cos(lat2) * endWeight) + cos(lng1) * (cos(lat1) * startWeight)
                    val y = sin(lng2) * (cos(lat2) * endWeight) + sin(lng1) * (cos(lat1) * startWeight)
                    val z = sin(lat2) * endWeight + sin(lat1) * startWeight
                    // This converts the interpolated unit vector back to latitude and longitude.
                    val latitude = atan2(z, sqrt(y * y + x * x))
                    val longitude = atan2(y, x)
                    GeoPoint(Math.toDegrees(latitude), Math.toDegrees(longitude))
                }
            }
        }
        // Null gives false. Any instant later than one minute ago, including a future one, gives
        // true.
        17 -> {
            val instant = input as Instant?
            instant != null && Clock.System.now() - instant < 1.minutes
        }
        18 -> {
            val rate = input as DownloadRate?
            val progress = if (rate != null) {
                // Progress is counted in thousandths, so 512 of 1024 bytes gives 500.
                android.support.v4.media.session.b_2.j(
                    (rate.downloaded.toDouble() / rate.total * 1000).toInt(), 1000
                )
            } else {
                0
            }
            // Without a rate, the text is empty and progress is 0.
            val text = rate?.let { "${formatBytes(it.downloaded)} / ${formatBytes(it.total)}" } ?: ""
            DownloadProgressView.Data(progress, text, rate)
        }
        19 -> {
            val activity = input as FragmentActivity
            val duration = Ba.a_2.k(AppConfig.current().ads.rewardDuration)
            val arguments = bundleWith(Pair("duration", duration))
            val fragmentManager = activity.supportFragmentManager
            // A dialog already under the tag is shown again rather than a second one being added.
            // Only a new dialog receives the duration arguments.
            val existing = fragmentManager.findFragmentByTag("RewardedAdDialog") as RewardedAdDialog?
            if (existing != null) {
                existing.show(fragmentManager, activity, "RewardedAdDialog")
            } else {
                RewardedAdDialog::class.java.getDeclaredConstructor().newInstance().apply {
                    setArguments(arguments)
                    show(fragmentManager, activity, "RewardedAdDialog")
                }
            }
            Unit
        }
        20 -> ga.i_2.K0(input as List<*>) as ListEntry?
        21 -> {
            val builder = input as JsonBuilder
            // Lenient parsing accepts malformed input such as unquoted strings, and unknown keys
            // are skipped instead of failing.
            builder.isLenient = true
            builder.ignoreUnknownKeys = true
            Unit
        }
        22 -> {
            val builder = input as JsonBuilder
            builder.isLenient = true
            builder.ignoreUnknownKeys = true
            Unit
        }
        23 -> {
            val builder = input as JsonBuilder
            builder.ignoreUnknownKeys = true
            builder.isLenient = true
            Unit
        }
        24 -> {
            val builder = input as JsonBuilder
            builder.ignoreUnknownKeys = true
            builder.isLenient = true
            // Null properties are left out when encoding, and absent nullable fields decode as
            // null.
            builder.explicitNulls = false
            Unit
        }
        25 -> (input as Option).value
        else -> {
            (input as Intent).setPackage("com.google.android.apps.maps")
            Unit
        }
    }
}

/*
 * Branches of a when on an integer id, each turning an untyped input into the result for that id.
 * Each branch first casts the input to the one type it expects, so an input of another type throws
 * ClassCastException. The branches cover navigation to the start screen, a JSON element
 * descriptor, entry and status text, a great-circle path, download progress data, the rewarded
 * dialog, and picking a list entry or an option's value.
 */
package app.preview

// SwitchFunction's ids whose types are not in the build yet (routes, start screen, JSON tree
// descriptors, SDK status, dialog DSL, route lines, downloads, rewarded dialog, list entries,
// options); they join SwitchFunction (SwitchFunction.kt) as those parts come in.
// import app.ads.SdkStatus
// import app.bundle.bundleWith
// import app.bundle.emptyBundle
// import app.config.AppConfig
// import app.download.DownloadProgressView
// import app.dsl.DialogSpec
// import app.format.formatBytes
// import app.geo.GeoPoint
// import app.list.ListEntry
// import app.model.DownloadRate
// import app.model.RouteLine
// import app.navigation.Route
// import app.option.Option
// import app.reward.RewardedAdDialog
// import app.start.StartFragment
// import androidx.fragment.app.FragmentActivity
// import kotlinx.serialization.json.JsonElement
// import kotlin.math.*

        1 -> {
            input as Route
            Pair(StartFragment::class, emptyBundle())
        }
        12 -> {
            // Declares the five JSON element kinds as named elements, each with its own value
            // supplier index from 2 to 6.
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
            // A map entry becomes key, colon and the value's text, such as key:value.
            builder.append(':').append(value).toString()
        }
        14 -> {
            val pair = input as Pair<*, *>
            // Only state 2 counts as ready, so a pair of "x" and a status in state 2 gives "x is
            // READY", and every other state gives "x is NOT_READY".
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
                // A null line gives an empty path.
                emptyList()
            } else {
                // Points along the great circle between start and end.
                val start = line.start
                val end = line.end
                val lat1 = Math.toRadians(start.latitude)
                val lng1 = Math.toRadians(start.longitude)
                val lat2 = Math.toRadians(end.latitude)
                val lng2 = Math.toRadians(end.longitude)
                // The haversine term of the two points, used to get the central angle between
                // them.
                val haversine = sin((lng2 - lng1) / 2.0).pow(2.0) * (cos(lat2) * cos(lat1)) +
                        sin((lat2 - lat1) / 2.0).pow(2.0)
                val angle = atan2(sqrt(haversine), sqrt(1.0 - haversine)) * 2.0
                // One step per whole unit of distanceTo, cut down by toInt: a distance of 2.7
                // gives 2 steps, so 3 points at fractions 0, 0.5 and 1.
                val steps = (start.distanceTo(end) / 1.0).toInt()
                (0..steps).map { step ->
                    val fraction = if (steps == 0) 0.0 else step.toDouble() / steps
                    // Spherical interpolation weights. When the points coincide the angle is 0 and
                    // sin(angle) would divide by zero, so plain linear weights are used instead.
                    // At fraction 0 the weights are 1 and 0, which gives the start point.
                    val startWeight = if (angle == 0.0) 1.0 - fraction else sin((1.0 - fraction) * angle) / sin(angle)
                    val endWeight = if (angle == 0.0) fraction else sin(fraction * angle) / sin(angle)
                    // Weighted sum of the two points' unit vectors, then turned back into latitude
                    // and longitude.
                    val x = cos(lng2) * (cos(lat2) * endWeight) + cos(lng1) * (cos(lat1) * startWeight)
                    val y = sin(lng2) * (cos(lat2) * endWeight) + sin(lng1) * (cos(lat1) * startWeight)
                    val z = sin(lat2) * endWeight + sin(lat1) * startWeight
                    val latitude = atan2(z, sqrt(y * y + x * x))
                    val longitude = atan2(y, x)
                    GeoPoint(Math.toDegrees(latitude), Math.toDegrees(longitude))
                }
            }
        }
        18 -> {
            val rate = input as DownloadRate?
            val progress = if (rate != null) {
                // Progress is counted in thousandths, so 250 of 1000 bytes gives 250.
                android.support.v4.media.session.b_2.j(
                    (rate.downloaded.toDouble() / rate.total * 1000).toInt(), 1000
                )
            } else {
                0
            }
            // A null rate gives an empty text.
            val text = rate?.let { "${formatBytes(it.downloaded)} / ${formatBytes(it.total)}" } ?: ""
            DownloadProgressView.Data(progress, text, rate)
        }
        19 -> {
            val activity = input as FragmentActivity
            val duration = Ba.a_2.k(AppConfig.current().ads.rewardDuration)
            val arguments = bundleWith(Pair("duration", duration))
            val fragmentManager = activity.supportFragmentManager
            // A dialog already under this tag is shown again with its old arguments, so a second
            // call adds no duplicate.
            val existing = fragmentManager.findFragmentByTag("RewardedAdDialog") as RewardedAdDialog?
            if (existing != null) {
                existing.show(fragmentManager, activity, "RewardedAdDialog")
            } else {
                // A new dialog is made through its no-argument constructor, then given the
                // duration arguments.
                RewardedAdDialog::class.java.getDeclaredConstructor().newInstance().apply {
                    setArguments(arguments)
                    show(fragmentManager, activity, "RewardedAdDialog")
                }
            }
            Unit
        }
        20 -> ga.i_2.K0(input as List<*>) as ListEntry?
        25 -> (input as Option).value

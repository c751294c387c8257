/*
 * Turns raw location records into display-ready text and image sources for the UI. Coordinates are
 * rendered in one coordinate system, or in all of them, depending on the ordinal of a
 * LocationMode. Location details resolve each field to a string and fall back to "-" whenever any
 * link in its nullable chain is missing. Unit preferences come from the injected Util settings,
 * label strings from the Context, and photo files from FileStorage. The two interface overrides
 * and toMediaSource simply forward to these formatters.
 */
package app.core4

import android.content.Context
import android.net.Uri
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import app.location2.AllCoordinates
import app.location2.CoordinateFormat
import app.location2.LocationDataView
import app.location2.LocationDataWithDistance
import app.location2.SingleCoordinates
import geo.CoordinateSystem
import app.location.DistanceUnit
import app.location.LatLng2
import app.location.LatLngString
import app.location.LocationData
import kotlin.math.abs
import photo.PhotoSource
import app.location4.Cloud
import app.location4.ImageSource
import app.location4.LocalPhoto
import app.location4.LocationData2
import app.location4.LocationMode
import app.location4.NoPhoto
import app.location4.PhotoPath
import app.location4.SavedLocationData
import app.files.FileStorage
import text.StringUtils
import util.Util

class FragmentStore : CoordinateConverter {
    @JvmField
    var added: Any? = null
    @JvmField
    var active: Any? = null
    @JvmField
    var cache: Any? = null
    @JvmField
    var delegate: Any? = null

    /**
     * The three untyped fields hold the context, util and file storage in that order, and later
     * methods cast them back to those types, so the assignments must stay in step with those
     * casts.
     */
    @Inject
    constructor(@ApplicationContext context: Context, util: Util, fileStorage: FileStorage) {
        added = context
        active = util
        cache = fileStorage
    }

    fun formatCoordinates(latLng: LatLng2?, locationMode: LocationMode): CoordinateFormat {
        // The first mode has no single coordinate system, so every system is filled in
        val converter = when (locationMode.ordinal) {
            1 -> CoordinateSystem.DD
            2 -> CoordinateSystem.DDM
            3 -> CoordinateSystem.DMS
            4 -> CoordinateSystem.UTM
            5 -> CoordinateSystem.MGRS
            6 -> CoordinateSystem.Default
            else -> null
        }

        // Mode ordinals 1 to 6 pick one system and yield SingleCoordinates labelled with the mode;
        // ordinal 0, or any ordinal above 6, yields AllCoordinates. A null latLng gives "-" for
        // every field of either shape.
        return if (converter != null) {
            val formatted = latLng?.let { converter.format(it) }
            SingleCoordinates(
                formatted?.latitude ?: "-",
                formatted?.longitude ?: "-",
                locationMode.label()
            )
        } else {
            val dd = latLng?.let { CoordinateSystem.DD.format(it) }
            val ddm = latLng?.let { CoordinateSystem.DDM.format(it) }
            val dms = latLng?.let { CoordinateSystem.DMS.format(it) }
            val utm = latLng?.let { CoordinateSystem.UTM.format(it) }
            val mgrs = latLng?.let { CoordinateSystem.MGRS.format(it) }
            AllCoordinates(
                dd?.latitude ?: "-",
                dd?.longitude ?: "-",
                ddm?.latitude ?: "-",
                ddm?.longitude ?: "-",
                dms?.latitude ?: "-",
                dms?.longitude ?: "-",
                utm?.latitude ?: "-",
                utm?.longitude ?: "-",
                mgrs?.latitude ?: "-",
                mgrs?.longitude ?: "-"
            )
        }
    }

    /**
     * Every field of the returned view falls back to "-" when its source is absent, including when
     * locationData itself is null, so callers never receive null strings; the original
     * locationData is passed through as the last argument.
     */
    fun formatLocationDetails(locationData: LocationData2?): LocationDataView {
        val util = active as Util

        // Coordinates
        val coordinate = locationData?.coordinate?.latLng

        val defaultRaw = if (locationData != null && coordinate != null)
            CoordinateSystem.Default.format(coordinate)
        else
            LatLngString("-", "-")

        // Altitude
        val altitude = locationData?.let {
            // A measured altitude value takes precedence over altitudeApi. The sign only chooses
            // the suffix, and the magnitude is formatted, so -12 m converts to 12 with " b.s.l"
            // appended, while 0 counts as " a.s.l".
            val value = it.altitude?.value ?: it.altitudeApi
            value?.let { alt ->
                val appSettings = util.settings
                val unit =
                    appSettings.getDistanceUnit(2132018224)

                val distanceInUnits = DistanceUnit.Meter.convertTo(alt.toDouble(), unit)

                val formattedUnits = StringUtils.formatLength(
                    abs(distanceInUnits),
                    unit,
                    true,
                    if (distanceInUnits >= 0.0) " a.s.l" else " b.s.l"
                )

                formattedUnits
            }
        } ?: "-"

        // Time
        val date = locationData?.coordinate?.readDate?.let { Util.formatDate(it) } ?: "-"

        // Accuracy
        val accuracy = (locationData as? SavedLocationData)?.notificationRadius?.let {
            // Accuracy here is the notification radius of a saved location, not the fix accuracy,
            // which is handled separately under satellite accuracy below.
            val distanceUnit = util.settings.getDistanceUnit(2132018234)
            distanceUnit.format(it.toDouble(), true)
        } ?: "-"

        // Tags
        val rawTags = (locationData as? SavedLocationData)?.tags ?: "-"
        // This flag is needed because rawTags is "-" both when tags are missing and when the
        // stored tags happen to be "-".
        val hasTags = (locationData as? SavedLocationData)?.tags != null

        // Name
        val name = if (locationData is SavedLocationData) {
            // Data that is not a SavedLocationData, including null, gets a fixed label from
            // resources instead of a name.
            locationData.name ?: "-"
        } else {
            (added as Context).getString(2132017974)
        }

        // SatelliteAccurcy
        val satelliteAccuracy = locationData?.coordinate?.accuracy?.let {
            val distanceUnit = util.settings.getDistanceUnit(2132018223)
            distanceUnit.format(it.toDouble(), true)
        } ?: "-"

        // Provider
        val provider = locationData?.coordinate?.provider?.let {
            util.formatProvider(it)
        } ?: "-"

        // Raw location details
        val fullLocationData = locationData?.address

        val street = fullLocationData?.streetWithHouseNumber ?: "-"
        val city = fullLocationData?.cityPostcode ?: "-"
        val state = fullLocationData?.state ?: "-"
        val country = fullLocationData?.country ?: "-"

        // Processed data
        val processedStreet = street
        val processedCity = city
        val processedState = state
        val processedCountry = country
        // Each present part contributes "part, ". With only street "Main 1" and country "X", this
        // builds "Main 1, X, "; trim() then drops the space and trim(',') drops the comma, leaving
        // "Main 1, X". If all parts are null, the empty result becomes "-".
        val processedAddress =
            (fullLocationData?.streetWithHouseNumber?.let { "$it, " } ?: "") +
                    (fullLocationData?.cityPostcode?.let { "$it, " } ?: "") +
                    (fullLocationData?.state?.let { "$it, " } ?: "") +
                    (fullLocationData?.country?.let { "$it, " } ?: "")
        val address = processedAddress.trim().trim(',').takeIf { it.isNotEmpty() } ?: "-"

        // Satellites info
        val satellitesInfo = locationData?.satelliteInfo?.let {
            "${it.numberOfUsedSatellites}/${it.numberOfSatellites}"
        } ?: "-"

        // Image paths
        val imagePathLocation = (locationData as? SavedLocationData)?.photoPath.toImageSource()
        val imagePathPhoto = (locationData as? SavedLocationData)?.clearPhotoPath.toImageSource()

        return LocationDataView(
            defaultRaw.latitude,
            defaultRaw.longitude,
            name,
            date,
            altitude,
            satelliteAccuracy,
            provider,
            processedStreet,
            processedCity,
            processedState,
            processedCountry,
            address,
            satellitesInfo,
            imagePathLocation,
            imagePathPhoto,
            rawTags,
            hasTags,
            accuracy,
            locationData
        )
    }

    fun resolvePhoto(photoPath: PhotoPath): PhotoSource {
        // Both sources are returned together: the file is null when there is no local path or no
        // existing file, and the uri is null when there is no cloud id.
        val file = photoPath.local?.let { (cache as FileStorage).getExistingFile(it).getOrNull() }
        val uri = photoPath.cloud?.let { Uri.parse("https://fileapi.example/media/$it") }
        return PhotoSource(file, uri)
    }

    /**
     * An existing local file wins. A local path whose file does not exist falls through to the
     * cloud id, and with neither the result is NoPhoto, which also covers a null receiver.
     */
    fun PhotoPath?.toImageSource(): ImageSource {
        this?.local?.let { local ->
            val file = (cache as FileStorage).getExistingFile(local).getOrNull()
            if (file != null) {
                return LocalPhoto(file)
            }
        }
        this?.cloud?.let { cloud ->
            val cloudUrl = "https://fileapi.example/media/$cloud"
            return Cloud(cloudUrl)
        }
        return NoPhoto
    }

    /**
     * The distance is shown only when both mLocation and locationData have coordinates, measured
     * from mLocation to locationData. It uses the same distance-unit setting key as the accuracy
     * field in formatLocationDetails.
     */
    fun formatDistance(locationData: LocationData2?, mLocation: LocationData?): LocationDataWithDistance {
        val locationDataView = formatLocationDetails(locationData)
        val distanceText = mLocation?.coordinate?.latLng?.let { origin ->
            locationData?.coordinate?.latLng?.let { destination ->
                val distance = origin.distanceTo(destination)
                val util = active as Util
                util.settings.getDistanceUnit(2132018234).format(distance, true)
            }
        } ?: "-"

        return LocationDataWithDistance(
            locationDataView,
            distanceText,
        )
    }

    fun toMediaSource(photoPath: PhotoPath?): ImageSource = photoPath.toImageSource()

    /**
     * Both overrides delegate directly, so the interface behaves exactly like formatCoordinates
     * and formatLocationDetails.
     */
    override fun convert(position: LatLng2?, format: LocationMode): CoordinateFormat = formatCoordinates(position, format)

    override fun describe(locationData: LocationData2?): LocationDataView = formatLocationDetails(locationData)
}

/*
 * Aggregates one location fix: a Coordinate, optional altitude, speed, bearing, address and
 * satellite counts, and the platform Location it came with. Parceling writes the fields in
 * declaration order, with a 0/1 presence int before each nullable field, and the platform Location
 * goes last as a self-describing Parcelable. CREATOR reads the same sequence, so adding, removing
 * or reordering a field must be done in both places at once, or every later read shifts.
 */
package app.location

import android.location.Location
import android.os.Parcel
import android.os.Parcelable

class LocationData(
    val coordinate: Coordinate,
    val altitude: ValueWithAccuracy?,
    val altitudeApi: Double?,
    val speed: ValueWithAccuracy?,
    val bearing: ValueWithAccuracy?,
    val address: Address?,
    val satelliteInfo: SatelliteInfo?,
    val legacyLocation: Location
) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocationData) return false

        if (coordinate != other.coordinate) return false
        if (altitude != other.altitude) return false
        // The Any? cast compares the boxed doubles with equals, so NaN matches NaN and 0.0 does
        // not match -0.0, consistent with hashCode.
        if (altitudeApi as Any? != other.altitudeApi) return false
        if (speed != other.speed) return false
        if (bearing != other.bearing) return false
        if (address != other.address) return false
        if (satelliteInfo != other.satelliteInfo) return false
        if (legacyLocation != other.legacyLocation) return false

        return true
    }

    override fun hashCode(): Int {
        var result = coordinate.hashCode()
        result = 31 * result + (altitude?.hashCode() ?: 0)
        result = 31 * result + (altitudeApi?.hashCode() ?: 0)
        result = 31 * result + (speed?.hashCode() ?: 0)
        result = 31 * result + (bearing?.hashCode() ?: 0)
        result = 31 * result + (address?.hashCode() ?: 0)
        result = 31 * result + (satelliteInfo?.hashCode() ?: 0)
        result = 31 * result + legacyLocation.hashCode()
        return result
    }

    override fun toString(): String =
        "MLocation(coordinate=$coordinate, altitude=$altitude, altitudeApi=$altitudeApi, speed=$speed, bearing=$bearing, address=$address, satelliteInfo=$satelliteInfo, legacyLocation=$legacyLocation)"

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The coordinate is written inline without a class name, so CREATOR must call
        // Coordinate.CREATOR directly rather than readParcelable.
        coordinate.writeToParcel(parcel, flags)
        // Example: with altitude null and speed present, this writes int 0 here and later writes
        // int 1, followed by speed's double value and its own accuracy flag.
        if (altitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            altitude.writeToParcel(parcel, flags)
        }
        if (altitudeApi == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(altitudeApi)
        }
        if (speed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            speed.writeToParcel(parcel, flags)
        }
        if (bearing == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            bearing.writeToParcel(parcel, flags)
        }
        if (address == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            address.writeToParcel(parcel, flags)
        }
        if (satelliteInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            satelliteInfo.writeToParcel(parcel, flags)
        }
        // writeParcelable records the class name, which readParcelable later resolves with
        // Location's class loader. A null read back throws on the non-null assertion.
        parcel.writeParcelable(legacyLocation, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LocationData> = object : Parcelable.Creator<LocationData> {
            // Constructor arguments evaluate left to right, so each flag is read immediately
            // before the value it guards.
            override fun createFromParcel(parcel: Parcel): LocationData = LocationData(
                Coordinate.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else ValueWithAccuracy.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else ValueWithAccuracy.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else ValueWithAccuracy.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Address.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else SatelliteInfo.CREATOR.createFromParcel(parcel),
                parcel.readParcelable<Location>(Location::class.java.classLoader)!!
            )

            override fun newArray(size: Int): Array<LocationData?> = arrayOfNulls(size)
        }
    }
}

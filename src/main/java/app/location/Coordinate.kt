/*
 * Bundles a validated LatLng2 with the time it was read, an optional accuracy and the source that
 * produced it, and parcels them in a fixed order. writeToParcel and CREATOR must list the fields
 * identically: the coordinates as two doubles, then the timestamp's value as a Serializable, then
 * a 0/1 presence flag before the accuracy, then the source as a self-describing Parcelable.
 */
package app.location

import android.os.Parcel
import android.os.Parcelable
import app.time.ExportTimestamp

class Coordinate(
    val latLng: LatLng2,
    val readDate: ExportTimestamp,
    val accuracy: Double?,
    val provider: LocationSource
) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Coordinate) return false

        if (latLng != other.latLng) return false
        if (readDate != other.readDate) return false
        // Casting to Any? compares through Double.equals, so NaN equals NaN and 0.0 differs from
        // -0.0, in line with the hash.
        if (accuracy as Any? != other.accuracy) return false
        if (provider != other.provider) return false

        return true
    }

    override fun hashCode(): Int {
        var result = latLng.hashCode()
        result = 31 * result + readDate.value.hashCode()
        result = 31 * result + (accuracy?.hashCode() ?: 0)
        result = 31 * result + provider.hashCode()
        return result
    }

    override fun toString(): String =
        "MCoordinate(latLng=$latLng, readDate=$readDate, accuracy=$accuracy, provider=$provider)"

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        latLng.writeToParcel(parcel, flags)
        parcel.writeSerializable(readDate.value)
        if (accuracy == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(accuracy)
        }
        // writeParcelable stores the concrete class name, which CREATOR resolves with
        // LocationSource's class loader. A null result there fails the non-null assertion.
        parcel.writeParcelable(provider, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Coordinate> = object : Parcelable.Creator<Coordinate> {
            override fun createFromParcel(parcel: Parcel): Coordinate = Coordinate(
                LatLng2.CREATOR.createFromParcel(parcel),
                ExportTimestamp(parcel.readSerializableAs()),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readParcelable<LocationSource>(LocationSource::class.java.classLoader)!!
            )

            override fun newArray(size: Int): Array<Coordinate?> = arrayOfNulls(size)
        }
    }
}

// Reads a serialized value as the type the caller expects.
@Suppress("UNCHECKED_CAST", "DEPRECATION")
private fun <T> Parcel.readSerializableAs(): T = readSerializable() as T

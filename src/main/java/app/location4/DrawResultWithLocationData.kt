/*
 * Pairs a DrawResult with a LocationData2 so both can travel together through an Android Parcel.
 * writeToParcel nests each value as a Parcelable, and CREATOR reads them back in the same order
 * with each class's own class loader.
 */
package app.location4

import android.os.Parcel
import android.os.Parcelable
import app.draw.DrawResult

data class DrawResultWithLocationData(
    val drawResult: DrawResult,
    val locationData: LocationData2
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order (drawResult, then locationData) must match the read order in
     * createFromParcel, or the values are read back wrongly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(drawResult, flags)
        dest.writeParcelable(locationData, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DrawResultWithLocationData> {
            // The class-loader form of readParcelable is deprecated on newer API levels, and !!
            // throws if a null was read back.
            @Suppress("DEPRECATION")
            override fun createFromParcel(source: Parcel) = DrawResultWithLocationData(
                source.readParcelable<DrawResult>(DrawResult::class.java.classLoader)!!,
                source.readParcelable<LocationData2>(LocationData2::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<DrawResultWithLocationData>(size)
        }
    }
}

package app.location4

import android.os.Parcel
import android.os.Parcelable
import app.draw.DrawResult
import app.filter.ParcelCreator

data class DrawResultWithLocationData(
    val drawResult: DrawResult,
    val locationData: LocationData2
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Both values are written with the caller's flags, drawResult before locationData. The creator
     * must read them back in that order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(drawResult, flags)
        dest.writeParcelable(locationData, flags)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator<DrawResultWithLocationData>(7)
    }
}

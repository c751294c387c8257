/*
 * Validated app entry that can be passed between Android components as a Parcelable. The init
 * block rejects blank text and out-of-range ratings, so both direct construction and unparcelling
 * produce only checked instances. writeToParcel and createFromParcel must keep the same field
 * order.
 */
package app.recommendation

import android.os.Parcel
import android.os.Parcelable

data class AppInfo(
    val domain: String,
    val imageUrl: String,
    val name: String,
    val description: String,
    val rating: Double?,
    val firebaseUrl: String?
) : Parcelable {

    init {
        require(!domain.isBlank()) { "Domain cannot be blank" }
        require(!imageUrl.isBlank()) { "ImageUrl cannot be blank" }
        require(!name.isBlank()) { "Name cannot be blank" }
        require(!description.isBlank()) { "Description cannot be blank" }
        // The range is inclusive: 1.0 and 5.0 pass, while 0.9 throws IllegalArgumentException.
        if (rating != null) require(rating in 1.0..5.0) { "Rating has to be between 1 and 5" }
        if (firebaseUrl != null) require(!firebaseUrl.isBlank()) { "FirebaseUrl cannot be blank" }
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(domain)
        dest.writeString(imageUrl)
        dest.writeString(name)
        dest.writeString(description)
        // An int flag precedes the double so that null can be told apart from a value, and
        // createFromParcel reads the flag first.
        if (rating == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeDouble(rating)
        }
        dest.writeString(firebaseUrl)
    }

    companion object CREATOR : Parcelable.Creator<AppInfo> {
        override fun createFromParcel(parcel: Parcel): AppInfo {
            // Reads the fields in write order; a null string in a required slot throws at !!, and
            // bad values fail in init.
            return AppInfo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AppInfo?> {
            return arrayOfNulls(size)
        }
    }

}

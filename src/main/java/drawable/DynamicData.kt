/*
 * A text value with its key and data name, sent through a Parcel as three strings in the order
 * key, text, dataName.
 */
package drawable

import android.os.Parcel
import android.os.Parcelable

data class DynamicData(
    val key: String,
    val text: String,
    val dataName: String
) : Parcelable {

    init {
        // key and dataName must not be blank, while text may be empty.
        require(!key.isBlank()) { "key cannot be blank" }
        require(!dataName.isBlank()) { "dataName cannot be blank" }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(text)
        dest.writeString(dataName)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DynamicData> {
            override fun createFromParcel(source: Parcel): DynamicData {
                // A null string read from the Parcel makes !! throw NullPointerException before
                // the blank checks run.
                return DynamicData(
                    key = source.readString()!!,
                    text = source.readString()!!,
                    dataName = source.readString()!!
                )
            }

            override fun newArray(size: Int): Array<DynamicData?> {
                return arrayOfNulls<DynamicData>(size)
            }
        }
    }
}

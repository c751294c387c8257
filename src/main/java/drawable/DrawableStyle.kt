/*
 * Holds a named style with its ordered texts and sends it through a Parcel. writeToParcel writes
 * id, name, key, a count and then each text inline. CREATOR reads them back in exactly that order,
 * so the two must change together.
 */
package drawable

import android.os.Parcel
import android.os.Parcelable

data class DrawableStyle(
    val id: Long,
    val name: String,
    val dataListKey: String,
    val drawableTexts: List<DrawableText>
) : Parcelable {

    init {
        // Also runs on reads from a Parcel, so a blank name throws IllegalArgumentException there
        // too.
        require(!name.isBlank()) { "name cannot be blank" }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(dataListKey)
        // The count tells createFromParcel how many texts follow; an empty list writes 0 and reads
        // back empty.
        dest.writeInt(drawableTexts.size)
        for (drawableText in drawableTexts) {
            drawableText.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DrawableStyle> {
            override fun createFromParcel(source: Parcel): DrawableStyle {
                return DrawableStyle(
                    id = source.readLong(),
                    name = source.readString()!!,
                    dataListKey = source.readString()!!,
                    drawableTexts = mutableListOf<DrawableText>().apply {
                        repeat(source.readInt()) {
                            add(DrawableText.CREATOR.createFromParcel(source))
                        }
                    }
                )
            }

            override fun newArray(size: Int): Array<DrawableStyle?> {
                return arrayOfNulls<DrawableStyle>(size)
            }
        }
    }
}

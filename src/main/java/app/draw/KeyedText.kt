/*
 * Parcelable key, text and name triple whose toString prints it under the label Data.
 */
package app.draw

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class KeyedText(
    val key: String,
    val text: String,
    val name: String,
) : Parcelable {

    override fun toString(): String = "Data(key=$key, text=$text, name=$name)"
}

/*
 * Describes what a dialog shows and the action it was closed with, and lets that action cross a
 * Parcel as a single int. Each of the four fixed actions writes its own negative code, and a list
 * item writes its index. Reading maps -1 to -4 back to the fixed objects and any other int to
 * ButtonAction. The Bundle helpers cast whatever is stored under a key to the caller's type.
 */
package app.dialog.action

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/** What a [BaseDialogFragment] shows: texts, buttons, list items or a layout. */
data class DialogParams @JvmOverloads constructor(
    val title: String? = null,
    val message: String? = null,
    val positiveText: String? = null,
    val negativeText: String? = null,
    val neutralText: String? = null,
    val items: List<String>? = null,
    val layoutRes: Int? = null,
    val trackAnalytics: Boolean = true,
    val cancelable: Boolean = true
)

/** The button or list item a dialog was closed with; [Cancel] when it was closed otherwise. */
sealed class DialogAction(private val code: Int) : Parcelable {
    object Cancel : DialogAction(-4)
    object PositiveAction : DialogAction(-1)
    /** The negative button. */
    object NegativeAction : DialogAction(-2)
    object NeutralAction : DialogAction(-3)
    /** The list item at [kind]. */
    data class ButtonAction(val kind: Int) : DialogAction(kind)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(code)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DialogAction> {
            // Index 2 is written as 2 and read back as ButtonAction(2), while -2 reads back as
            // NegativeAction.
            override fun createFromParcel(source: Parcel): DialogAction = when (val code = source.readInt()) {
                -1 -> PositiveAction
                -2 -> NegativeAction
                -3 -> NeutralAction
                -4 -> Cancel
                else -> ButtonAction(code)
            }

            override fun newArray(size: Int): Array<DialogAction?> = arrayOfNulls(size)
        }
    }
}

typealias Cancel = DialogAction.Cancel
typealias PositiveAction = DialogAction.PositiveAction
typealias NegativeAction = DialogAction.NegativeAction
typealias NeutralAction = DialogAction.NeutralAction
typealias ButtonAction = DialogAction.ButtonAction

/**
 * Throws IllegalArgumentException naming the key when the value is missing or null; the cast is
 * unchecked, so a value of another type fails only where the caller uses it.
 */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
fun <T> Bundle.getValue(key: String): T = requireNotNull(get(key) as T?) { "Bundle.getValue($key) returned null" }

@Suppress("DEPRECATION", "UNCHECKED_CAST")
fun <T> Bundle.getValueOrNull(key: String): T? = get(key) as T?

/*
 * Carries the drawable view's texts, selected ids and three flags through a Parcel alongside the
 * base view state. The superclass's part is written first, then the text list, the id array and
 * the flag array, and they are read back in that same order.
 */
package drawableview

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import drawabletext.DrawableText

/**
 * The texts, selection and flags of the drawable view, kept across recreation.
 */
class SavedTextState(
    val texts: List<DrawableText>,
    val selectedIds: Set<Long>,
    val allowEdit: Boolean,
    val hasChanges: Boolean,
    val savedInstanceState: Boolean
)

class SavedState : View.BaseSavedState {
    var savedTextState: SavedTextState? = null

    constructor(superState: Parcelable?) : super(superState)

    private constructor(source: Parcel) : super(source) {
        // A null savedTextState is written as a null list, so a null result here means nothing
        // else follows and savedTextState stays null.
        val texts = source.createTypedArrayList(DrawableText.CREATOR) ?: return
        val ids = source.createLongArray()!!.toSet()
        // The flags are positional: index 0 is allowEdit, 1 is hasChanges and 2 is
        // savedInstanceState, matching the array built in writeToParcel.
        val flags = source.createBooleanArray()!!
        savedTextState = SavedTextState(texts, ids, flags[0], flags[1], flags[2])
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        val state = savedTextState
        out.writeTypedList(state?.texts)
        if (state != null) {
            out.writeLongArray(state.selectedIds.toLongArray())
            out.writeBooleanArray(booleanArrayOf(state.allowEdit, state.hasChanges, state.savedInstanceState))
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SavedState> {
            override fun createFromParcel(source: Parcel) = SavedState(source)
            override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
        }
    }
}

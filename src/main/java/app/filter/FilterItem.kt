package app.filter

import android.os.Parcelable

/** One saved-places filter; FilterStore keeps a set of them and gives each kind its own key. */
sealed interface FilterItem : Parcelable

/** The filter screens' name for a filter item. */
typealias DataFilter = FilterItem

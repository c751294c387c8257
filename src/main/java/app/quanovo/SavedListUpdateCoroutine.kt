/*
 * Hands the adapter the items with nulls removed, and a null list becomes an empty one.
 */
package app.quanovo

import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment

fun SavedFragment.updateList(items: List<Any?>?) {
    val adapterItems = items?.filterNotNull() ?: emptyList()
    savedRecycleViewAdapter.submitList(adapterItems)
}

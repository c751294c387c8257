package app.quanovo

import app.location2.LocationItem
import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment

fun SavedFragment.updateList(items: List<LocationItem>?) {
    // A null list empties the adapter instead of leaving stale rows.
    val adapterItems = items ?: emptyList()
    savedRecycleViewAdapter.setItems(adapterItems)
}

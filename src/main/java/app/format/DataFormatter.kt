/*
 * Turns each SortType into its label. The text is read from the app's string resources through the
 * application context that Hilt injects.
 */
package app.format

import android.content.Context
import app.location4.SortType
import com.melralor.gps.coordinates.lite.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Labels of the saved list's orders, as the sort dialog lists them. */
class DataFormatter @Inject constructor(@ApplicationContext private val context: Context) {
    /**
     * The when has no else branch, so adding a SortType value stops compilation until it gets a
     * label here.
     */
    fun t2s(type: SortType): String = context.getString(
        when (type) {
            SortType.AToZ -> R.string.sort_a_to_z
            SortType.ZToA -> R.string.sort_z_to_a
            SortType.NewToOld -> R.string.sort_new_to_old
            SortType.OldToNew -> R.string.sort_old_to_new
            SortType.DistanceAsc -> R.string.sort_distance_asc
            SortType.DistanceDesc -> R.string.sort_distance_desc
        }
    )
}

/*
 * Writes the active filter count into the header and hides the count badge when the set is empty.
 */
package app.map.handlers

import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.map.MapFragment

internal suspend fun MapFragment.updateFilterCount(filters: Set<Any>) {
    binding.headerText.text = context?.getString(R.string.filter_string, filters.size)
    val visibility = if (filters.isEmpty()) View.GONE else View.VISIBLE
    val layout = binding.numberOfFiltersContainer
    val motion = layout.parent as MotionLayout
    // Visibility is set in every constraint set of the parent MotionLayout, so no transition state
    // brings back the old visibility.
    motion.constraintSetIds.forEach { id ->
        motion.getConstraintSet(id)?.let {
            it.getConstraint(layout.id).propertySet.visibility = visibility
            it.applyTo(motion)
        }
    }
}

/*
 * Binds one list row through whichever data binding it was built with, chosen by constructor
 * overload. Each overload stores the binding and a kind tag. bind and getClickableViews branch on
 * that tag and cast both the binding and the data, so data that does not fit the binding throws
 * ClassCastException. Location problem rows are set directly on views instead of through binding
 * variables.
 */
package app.features

import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.databinding.ViewDataBinding
import app.features.model.ActionItem
import app.features.model.ListItem
import app.features.model.StatusItem
import app.location.ui.HeaderBinding
import app.location.ui.ItemBinding
import app.location3.FixStatus
import app.location3.LocationProblemView
import app.ui.list.BaseViewHolder
import com.melralor.gps.coordinates.lite.R
import connection.GpsConnectionGuideItemBinding as FixBinding

/**
 * View holder for feature list items and location problems.
 */
class ItemViewHolder : BaseViewHolder {
    /**
     * Wrapped [ViewDataBinding]
     */
    private val binding: ViewDataBinding

    /** 0 = action item, 1 = status header, 2 = location problem. */
    private val kind: Int

    constructor(
        binding: ItemBinding
    ) : super(binding.root) {
        this.binding = binding
        kind = 0
    }

    constructor(binding: HeaderBinding) : super(binding.root) {
        this.binding = binding
        kind = 1
    }

    constructor(binding: FixBinding) : super(binding.root) {
        this.binding = binding
        kind = 2
    }

    /**
     * Used only by header holders; the casts throw if the binding is not a HeaderBinding or the
     * item is not a StatusItem.
     */
    private fun bindSection(data: ListItem) {
        (binding as HeaderBinding).status = data as StatusItem
        binding.executePendingBindings()
    }

    /**
     * Provides array of views that act as actions by themselves.
     */
    override fun getClickableViews(): Array<View> {
        // Only location problem rows expose a clickable view, their fix button; the other kinds
        // return an empty array.
        return when (kind) {
            0 -> emptyArray<View>()
            1 -> emptyArray<View>()
            else -> arrayOf<View>((binding as FixBinding).fixButton)
        }
    }

    /**
     * Binds [data] to the holder
     * @param data data to bind
     */
    override fun bind(data: Any) {
        when (kind) {
            0 -> {
                (binding as ItemBinding).item = data as ActionItem
                binding.executePendingBindings()
            }
            1 -> bindSection(data as ListItem)
            else -> {
                val item = data as LocationProblemView
                val b = binding as FixBinding
                val context = b.root.context
                b.description.text = item.description
                // Only Bad shows the fix button; INVISIBLE keeps its layout space, so the row does
                // not shift when the state changes.
                b.fixButton.visibility =
                    if (item.state == FixStatus.Bad) View.VISIBLE else View.INVISIBLE
                // The indicator and its loader swap: Fixing shows only the loader, and every other
                // state shows only the indicator.
                b.solvedIndicator.visibility =
                    if (item.state == FixStatus.Fixing) View.INVISIBLE else View.VISIBLE
                b.solvedIndicatorLoader.visibility =
                    if (item.state == FixStatus.Fixing) View.VISIBLE else View.INVISIBLE
                // Skipped and Good render alike; this when has no else, so it must cover every
                // FixStatus value.
                val (icon, colorId) = when (item.state) {
                    // Example: with Bad, the fix button is visible and the indicator shows the bad
                    // icon tinted bg_dark.
                    FixStatus.Bad -> R.drawable.ic_loading_bad to R.color.bg_dark
                    FixStatus.Skipped -> R.drawable.ic_loading_good to R.color.good
                    FixStatus.Good -> R.drawable.ic_loading_good to R.color.good
                    // Fixing still sets an icon and tint even though the indicator is hidden in
                    // that state.
                    FixStatus.Fixing -> R.drawable.ic_loading_good to R.color.divider
                }
                val color = ContextCompat.getColor(context, colorId)
                b.solvedIndicator.setImageResource(icon)
                ImageViewCompat.setImageTintList(
                    b.solvedIndicator,
                    ColorStateList.valueOf(color)
                )
            }
        }
    }

}

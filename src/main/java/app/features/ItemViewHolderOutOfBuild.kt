package app.features

// The parts of ItemViewHolder that are not in the build: kinds 0 and 1 (the billing feature list's
// rows and header), whose bindings and models are not in the build yet. They join ItemViewHolder
// (ItemViewHolder.kt) as that screen comes in.

import android.view.View
import androidx.databinding.ViewDataBinding
import app.features.model.ActionItem
import app.features.model.ListItem
import app.features.model.StatusItem
import app.location.ui.HeaderBinding
import app.location.ui.ItemBinding
import app.ui.list.BaseViewHolder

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

    /**
     * Each constructor fixes kind; bind and getClickableViews cast the binding and the data by it,
     * so a mismatched item throws ClassCastException.
     */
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

    private fun bindSection(data: ListItem) {
        (binding as HeaderBinding).status = data as StatusItem
        binding.executePendingBindings()
    }

    /**
     * Provides array of views that act as actions by themselves.
     */
    override fun getClickableViews(): Array<View> {
        // Only location problem rows expose a separate clickable action, the fix button.
        return when (kind) {
            0 -> emptyArray<View>()
            1 -> emptyArray<View>()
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
                // Applies bindings now so a recycled row doesn't show the previous item until the
                // next frame.
                binding.executePendingBindings()
            }
            1 -> bindSection(data as ListItem)
        }
    }

}

/*
 * Binds an info list item to an action's title, description and icon. The constructor maps the
 * layout's views, hands four of them to the base binding, marks the initial bind as dirty and
 * requests a rebind. setItem marks the item bit and requests a rebind as well. executeBindings
 * takes and clears the dirty flags under the object's lock and copies the item's data into the
 * views when either bit is set.
 */
package app.location.ui

import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import app.features.model.ActionData
import app.features.model.ActionIcon
import app.features.model.ActionItem
import app.util.BindingBase
import com.google.android.material.textview.MaterialTextView
import com.quanoria.android.apps.billing.lib.android.R

class InfoItemBinding : ItemBinding {
    /**
     * Read and written only under synchronized(this). The constructor replaces the starting value
     * with bit 1, which marks the initial bind.
     */
    private var mDirtyFlags = -1L

    constructor(view: View) : this(view, bindingViews(view))

    // The bound views are looked up once and then handed to the base binding
    private constructor(view: View, bindings: Array<Any?>) : super(
        view,
        bindings[3] as MaterialTextView,
        bindings[1] as ImageView,
        bindings[0] as ConstraintLayout,
        bindings[2] as MaterialTextView
    ) {
        this.titleView.tag = null
        this.iconView.tag = null
        this.rootLayout.tag = null
        this.subtitleView.tag = null
        setRootTag(view)
        synchronized(this) {
            // Bit 1 lies inside mask 3, so the first executeBindings fills the views even before
            // any setItem.
            this.mDirtyFlags = 2
        }
        requestRebind()
    }

    // Bit 0 is the item's bit in the mask 3 that executeBindings checks.
    override fun setItem(item: ActionItem?) {
        this.mItem = item
        synchronized(this) {
            this.mDirtyFlags = this.mDirtyFlags or 1
        }
        requestRebind()
    }

    /**
     * True while any dirty bit is still set.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return if (this.mDirtyFlags != 0L) {
                true
            } else {
                false
            }
        }
    }

    override fun executeBindings() {
        val dirtyFlags: Long
        var localizedConditionDescription: String? = null
        var colorRes: ActionIcon? = null
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags
            // Clearing the flags inside the lock means a setItem that arrives after this point
            // sets a fresh bit and asks for another rebind.
            this.mDirtyFlags = 0
        }
        val actionItem: ActionItem? = this.item
        var title: String? = null
        if ((dirtyFlags and 3) != 0L) {
            val actionData: ActionData? = actionItem?.data
            // A null item or null data leaves every value null, so both texts are cleared and the
            // icon gets resource 0.
            if (actionData != null) {
                title = actionData.title
                localizedConditionDescription = actionData.description
                colorRes = actionData.icon
            }
        }
        if ((dirtyFlags and 3) != 0L) {
            TextViewBindingAdapter.setText(this.titleView, title)
            this.iconView.setImageResource(colorRes?.resourceId ?: 0)
            TextViewBindingAdapter.setText(this.subtitleView, localizedConditionDescription)
            // The icon's contentDescription is set only when the build SDK is at least 4, and it
            // then reuses the description text.
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                this.iconView
                    .contentDescription = localizedConditionDescription
            }
        }
    }

    override fun onFieldChange(
        fieldIndex: Int,
        fieldId: Int,
        obj: Any?
    ): Boolean {
        // Always false, so no observed field change triggers a rebind.
        return false
    }

    companion object {
        /**
         * Maps three view ids to slots 4 to 6 of the seven-slot array; the constructor reads only
         * slots 0 to 3.
         */
        private val VIEW_INDEXES: SparseIntArray = SparseIntArray()

        init {
            VIEW_INDEXES.put(R.id.boxed_description, 4)
            VIEW_INDEXES.put(R.id.clickableItem, 5)
            VIEW_INDEXES.put(R.id.icon, 6)
        }

        private fun bindingViews(view: View): Array<Any?> {
            return BindingBase.mapBindings(view, 7, VIEW_INDEXES)
        }
    }
}

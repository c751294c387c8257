package app.ui.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of a [BaseListAdapter]: binds one item and names the views that act on it. */
abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(data: Any)

    /** Views whose click is reported to the adapter's [BaseListAdapter.onLinkAction] with the row's item. */
    open fun getClickableViews(): Array<View> = emptyArray()
}

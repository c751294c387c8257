/*
 * Holds the current item list and hands each item to its view holder. Subclasses create holders
 * through the three-argument onCreateViewHolder; the adapter wires each clickable view a holder
 * names to onLinkAction once, at creation, and the click looks up its item by the holder's
 * position at click time.
 */
package app.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A list of items shown through [BaseViewHolder]s; a click on a row's clickable view reports the view and its item. */
abstract class BaseListAdapter : RecyclerView.Adapter<BaseViewHolder>() {
    var items: List<Any> = emptyList()
        private set

    /**
     * The adapter ignores the value the callback returns.
     */
    var onLinkAction: ((View, Any) -> Any?)? = null

    abstract fun onCreateViewHolder(viewType: Int, inflater: LayoutInflater, parent: ViewGroup): BaseViewHolder

    /**
     * The list is kept as given, not copied, and every row is redrawn because no diff is computed.
     */
    fun submitList(list: List<Any>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = onCreateViewHolder(viewType, LayoutInflater.from(parent.context), parent)
        for (view in holder.getClickableViews()) {
            view.setOnClickListener { clicked ->
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) onLinkAction?.invoke(clicked, items[position])
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) = holder.bind(items[position])
}

package app.ui.listeners

import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView

class SuggestionClickListener(
    val onSelect: (Int) -> Unit,
    val input: AutoCompleteTextView
) : AdapterView.OnItemClickListener {

    /**
     * position indexes the adapter's current, possibly filtered items. The tag list maps the item
     * back to its index in the full list.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val adapter = input.adapter
        val item = adapter?.getItem(position)

        // the view's tag holds the full list; report the item's index in it when found
        val resolved = if (item == null) {
            position
        } else {
            (input.tag as List<Any>)
                .indexOf(item)
                .takeIf { it >= 0 }
                ?: position
        }

        onSelect(resolved)
    }
}

/*
 * Copies text to the clipboard on a long click. When showAll is set, it copies all item texts
 * joined by commas, otherwise the title text. It then logs an event and shows a dialog holding the
 * copied content. It returns true so the long click counts as consumed.
 */
package app.ui.listeners

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.analytics.Analytics
import app.ui.util.DialogHelper
import com.melralor.gps.coordinates.lite.R

class LongClickCopier(
    val showAll: Boolean,
    val items: List<TextView>,
    val title: TextView,
    val host: Fragment
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        val content = if (showAll) {
            // Example: items "1.5" and "2.0" give "1.5,2.0"; an empty list gives an empty string.
            items.joinToString(",", transform = { it.text })
        } else {
            title.text.toString()
        }

        val context = v.context!!
        val clipboard = requireNotNull(ContextCompat.getSystemService(context, ClipboardManager::class.java))
        val clip = ClipData.newPlainText(context.getString(R.string.clipboard), content)
        clipboard.setPrimaryClip(clip)

        Analytics.logEvent("LongClickCopyData")
        val dialog = context.getString(R.string.dialog_data_copied)
        DialogHelper.showDialog(host, "CopyDataDialog", dialog, content)
        return true
    }
}

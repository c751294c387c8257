package app.ui.listeners

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.TextView
import app.analytics.Analytics2
import app.helper.DialogHelper
import com.google.android.gms.internal.play_billing.B_2
import m1.z_2
import s0.h_2

class LongClickCopier(
    val showAll: Boolean,
    val items: List<TextView>,
    val title: TextView,
    val host: z_2
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        val content = if (showAll) {
            // Joined with "," and no spaces, e.g. "a" and "b" give "a,b".
            items.joinToString(",", transform = { it.text })
        } else {
            title.text.toString()
        }

        val context = v.context!!
        // Throws if no ClipboardManager is available for this context.
        val clipboard = requireNotNull(h_2.h(context, ClipboardManager::class.java))
        val clip = ClipData.newPlainText(context.getString(R.string.clipboard), content)
        clipboard.setPrimaryClip(clip)

        B_2.n(Analytics2.tracker, "LongClickCopyData")
        val dialog = context.getString(R.string.dialog_data_copied)
        DialogHelper.show(host, "CopyDataDialog", dialog, content)
        // Returning true consumes the long press, so no ordinary click follows it.
        return true
    }
}

/*
 * Base for alert-style dialogs that are built from the DialogParams a subclass returns from
 * getParams and that report which button or item ended them. createBuilder turns those params into
 * a MaterialAlertDialogBuilder and routes every button and item click to onClick, which only
 * records the choice. When the dialog closes, onDismiss adds that choice to getResultBundle's
 * bundle and passes it to DialogHelper under the key that show stored in the arguments. Arguments
 * must exist before show is called.
 */
package app.dialog.action

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import app.analytics.Analytics
import app.ui.util.DialogHelper

abstract class BaseDialogFragment : DialogFragment(), DialogInterface.OnClickListener {
    abstract fun getParams(): DialogParams

    /**
     * Starts as Cancel, so closing the dialog without a click (for example with back) reports
     * Cancel.
     */
    protected var selectedAction: DialogAction = DialogAction.Cancel
    /**
     * Set in onDismiss and cleared in show, so show is not blocked by a dialog object that still
     * reports itself as showing after dismissal.
     */
    private var dismissed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getParams().trackAnalytics) {
            Analytics.trackScreen(getDialogKey(), this)
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs in onResume because the dialog exists by then. It is applied again on every
        // resume.
        if (!getParams().cancelable) {
            dialog?.setCanceledOnTouchOutside(false)
            isCancelable = false
        }
    }

    // errors while dismissing are ignored
    final override fun dismiss() {
        runCatching { super.dismiss() }
    }

    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = createDialog(requireActivity())
        // Runs onDialogReady in the fragment's lifecycleScope, so it can suspend and is cancelled
        // when the fragment is destroyed.
        lifecycleScope.launch { onDialogReady(dialog, savedInstanceState) }
        return dialog
    }

    open fun createDialog(context: FragmentActivity): Dialog = createBuilder(context).create()

    open fun onDialogReady(dialog: Dialog, savedInstanceState: Bundle?) {}

    /**
     * By default the arguments bundle itself is returned, so onDismiss writes the action into the
     * arguments.
     */
    open fun getResultBundle(action: DialogAction): Bundle = requireArguments()

    fun show(fragmentManager: FragmentManager, lifecycleOwner: LifecycleOwner, key: String) {
        if (dialog?.isShowing == true && !dismissed) return
        // A fragment that is already added is dismissed and logged instead of being added a second
        // time.
        if (isAdded) {
            val error: Throwable = IllegalStateException("Dialog $key tries to show but already added")
            Log.d("halo_base_ui", error.toString(), error)
            dismiss()
            return
        }
        // Stores the key in the arguments so that getDialogKey still works after the fragment is
        // recreated. requireArguments throws if no arguments were set.
        val lateArgs = requireArguments().apply { putString("baseDialogDialogKey", key) }
        arguments = lateArgs
        dismissed = false
        // withStarted waits until the owner is at least STARTED before the two-argument
        // DialogFragment.show runs, with the key as the tag. If the owner is destroyed first, the
        // coroutine is cancelled and nothing is shown.
        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.withStarted { show(fragmentManager, key) }
        }
    }

    open fun createBuilder(context: FragmentActivity): MaterialAlertDialogBuilder {
        val builder = MaterialAlertDialogBuilder(context)
        val params = getParams()
        inflateContentView(context)?.let { builder.setView(it) }

        params.title?.let { builder.setTitle(it) }
        params.message?.let { builder.setMessage(it) }

        params.positiveText?.let { builder.setPositiveButton(it, this) }
        params.negativeText?.let { builder.setNegativeButton(it, this) }
        params.neutralText?.let { builder.setNeutralButton(it, this) }

        // List items report their index (0 and up), while the button constants are negative, so
        // tapping the third item gives ButtonAction(2) in onClick.
        params.items?.let { builder.setItems(it.toTypedArray<String>(), this) }

        return builder
    }

    open fun inflateContentView(activity: FragmentActivity): View? {
        // Inflated with no parent. A null layoutRes gives null, and createBuilder then sets no
        // custom view.
        return getParams().layoutRes?.let { activity.layoutInflater.inflate(it, null) }
    }

    /**
     * Only records the choice. The click then closes the dialog, and onDismiss reads
     * selectedAction.
     */
    final override fun onClick(dialog: DialogInterface, which: Int) {
        selectedAction = when (which) {
            Dialog.BUTTON_POSITIVE -> DialogAction.PositiveAction
            Dialog.BUTTON_NEGATIVE -> DialogAction.NegativeAction
            Dialog.BUTTON_NEUTRAL -> DialogAction.NeutralAction
            else -> DialogAction.ButtonAction(which)
        }
    }

    final override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissed = true
        val action = selectedAction
        // The action is stored under "baseDialogAction" after getResultBundle has run, so
        // overrides cannot remove it.
        val resultBundle = getResultBundle(action).apply { putParcelable("baseDialogAction", action) }
        DialogHelper.setDialogResult(this, getDialogKey(), resultBundle)
    }

    fun <T> getArgument(key: String): T = requireArguments().getValue(key)

    fun getStringFromFragment(id: Int): String = app.ui.util.getStringFromFragment(id, this)

    /** Offers [items] in [view]'s drop-down, kept in its tag, and shows the one at [selectedIndex]. */
    fun showSuggestions(view: AutoCompleteTextView, items: List<String>, selectedIndex: Int) {
        view.setAdapter(ArrayAdapter(view.context, android.R.layout.simple_dropdown_item_1line, items))
        // The tag keeps the list so that callers can map the shown text back to an item.
        view.tag = items
        // An out-of-range index leaves the text unchanged. Passing false to setText keeps the
        // drop-down from opening.
        items.getOrNull(selectedIndex)?.let { view.setText(it, false) }
    }

    fun getDialogKey(): String {
        return requireArguments().getValue<String>("baseDialogDialogKey")
    }
}

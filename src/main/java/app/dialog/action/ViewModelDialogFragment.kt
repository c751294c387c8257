/*
 * Connects a BaseViewModel to the dialog's lifecycle. onStart and onStop set isShown and call
 * onShow or onHide. When the dialog is ready, five view-model flows are bound to overridable
 * handlers, then onBindState runs, and onIdle runs if the debouncer is idle. Flows are collected
 * only while the fragment is at least STARTED.
 */
package app.dialog.action

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.navigation.BaseViewModel

abstract class ViewModelDialogFragment<T : BaseViewModel> : BaseDialogFragment() {
    abstract val viewModel: T

    final override fun onDestroy() {
        super.onDestroy()
    }

    final override fun onStart() {
        super.onStart()
        // Set before onShow, so onShow already sees true.
        viewModel.isShown.value = true
        viewModel.onShow()
    }

    final override fun onStop() {
        super.onStop()
        viewModel.isShown.value = false
        viewModel.onHide()
    }

    /**
     * Final, so subclasses hook in through the handler methods and onBindState.
     */
    final override fun onDialogReady(dialog: Dialog, savedInstanceState: Bundle?) {
        viewModel.errorFlow.observeFlow(errorHandler())
        viewModel.messageFlow.observeFlow(messageHandler())
        viewModel.dialogFlow.observeFlow(dialogHandler())
        viewModel.navigationFlow.observeFlow(navigationHandler())
        viewModel.refreshingFlow.observeFlow(refreshingHandler())

        onBindState(savedInstanceState)

        if (viewModel.debouncer.isIdle) {
            viewModel.onIdle()
        }
    }

    fun <T> Flow<T>.observeFlow(body: suspend (T) -> Unit) {
        lifecycleScope.launch {
            // Collection stops below STARTED and starts again on return, so handlers never run
            // while the dialog is stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A new value cancels a handler that is still suspended on the previous one.
                collectLatest(body)
            }
        }
    }

    /**
     * Shows only the text part of the pair. The Throwable is not used here.
     */
    open fun errorHandler(): suspend (Pair<String?, Throwable?>) -> Unit = {
        Toast.makeText(requireContext(), it.first, Toast.LENGTH_LONG).show()
    }

    open fun messageHandler(): suspend (String?) -> Unit = {
        Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shown with a null tag in the child manager, so the nested dialog belongs to this fragment.
     */
    open fun dialogHandler(): suspend (DialogFragment) -> Unit = { it.show(childFragmentManager, null) }

    open fun navigationHandler(): suspend (Intent) -> Unit = { startActivity(it) }

    open fun refreshingHandler(): suspend (Boolean) -> Unit = {}

    open fun onBindState(savedInstanceState: Bundle?) {
        /* no-op */
    }
}

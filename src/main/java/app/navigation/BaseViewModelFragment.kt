/*
 * Binds a `BaseViewModel` to a fragment's view. When the view is created, the fragment restores
 * view-model state from its arguments and starts collecting the view model's event flows, turning
 * them into toasts, dialogs, activity starts and menu refreshes. `onStart` and `onStop` keep
 * `isShown` in step and call `onShow` and `onHide`. Subclasses extend through `onPostViewCreated`,
 * `onDestroyBinding` and `cleanup`, because `onDestroy` and `onStop` are final.
 */
package app.navigation

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

abstract class BaseViewModelFragment<T : BaseViewModel> : BaseNavFragment() {

    abstract val viewModel: T

    /** Lifecycle aware wrapper for [Flow] to be used at the view side */
    fun <V> collectFlow(
        flow: Flow<V>,
        collector: suspend (V) -> Unit
    ) {
        // Must be called after the view exists, because `viewLifecycleOwner` throws otherwise.
        // Collection stops below STARTED and restarts on the next start. `collectLatest` cancels a
        // still-running collector when a newer value arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(
                state = Lifecycle.State.STARTED,
            ) {
                flow.collectLatest(collector)
            }
        }
    }

    /**
     * called from onDestroy
     */
    open fun cleanup() {

    }

    final override fun onDestroy() {
        // Any exception from `cleanup` is discarded, so `super.onDestroy` still runs.
        runCatching {
            cleanup()
        }
        super.onDestroy()
    }

    protected open fun onPostViewCreated(savedInstanceState: Bundle?) {}

    /** Called when the view is destroyed: a screen drops its binding here. */
    protected open fun onDestroyBinding() {}

    override fun onDestroyView() {
        super.onDestroyView()
        onDestroyBinding()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When there are no arguments, an empty bundle is passed so the hook never gets null.
        viewModel.onRestoreState(arguments ?: bundleOf())
        collectFlow(viewModel.errorFlow) {
            Toast.makeText(requireContext(), it.first, Toast.LENGTH_LONG).show()
        }
        collectFlow(viewModel.messageFlow) {
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
        }
        collectFlow(viewModel.dialogFlow) {
            it.show(childFragmentManager, null)
        }
        collectFlow(viewModel.navigationFlow) {
            startActivity(it)
        }
        collectFlow(viewModel.refreshingFlow) {
            activity?.invalidateOptionsMenu()
        }
        // Runs after the base collectors are in place, so subclass collectors are started after
        // them.
        onPostViewCreated(savedInstanceState)
        // notify the view created event
        if (viewModel.debouncer.counter <= 0)
            // `onIdle` is called only when the debouncer counter is zero or below.
            viewModel.onIdle()
    }

    override fun onStart() {
        super.onStart()
        viewModel.isShown.value = true
        viewModel.onShow()
    }

    final override fun onStop() {
        super.onStop()
        viewModel.isShown.value = false
        viewModel.onHide()
    }
}

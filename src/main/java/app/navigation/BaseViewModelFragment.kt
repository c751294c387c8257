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

    abstract fun getViewModel(): T

    /** Lifecycle aware wrapper for [Flow] to be used at the view side */
    protected fun <V> Flow<V>.collectFlow(
        collector: suspend (V) -> Unit
    ) {
        // Collection stops below STARTED and restarts on start; collectLatest cancels a slow
        // collector when a newer value arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(
                state = Lifecycle.State.STARTED,
            ) {
                collectLatest(collector)
            }
        }
    }

    /**
     * called from onDestroy
     */
    open fun cleanup() {

    }

    final override fun onDestroy() {
        // A failing cleanup is swallowed so super.onDestroy always runs.
        runCatching {
            cleanup()
        }
        super.onDestroy()
    }

    protected open fun onPostViewCreated(savedInstanceState: Bundle?) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty bundle stands in for missing arguments, so onRestoreState never receives null.
        getViewModel().onRestoreState(arguments ?: bundleOf())
        getViewModel().errorFlow.collectFlow {
            Toast.makeText(requireContext(), it.first, Toast.LENGTH_LONG).show()
        }
        getViewModel().messageFlow.collectFlow {
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
        }
        getViewModel().dialogFlow.collectFlow {
            it.show(childFragmentManager, null)
        }
        getViewModel().navigationFlow.collectFlow {
            startActivity(it)
        }
        // Only the change matters here: each refreshing value rebuilds the options menu.
        getViewModel().refreshingFlow.collectFlow {
            activity?.invalidateOptionsMenu()
        }
        // Runs after the collectors are attached, before onIdle.
        onPostViewCreated(savedInstanceState)
        // notify the view created event
        if (getViewModel().debouncer.counter <= 0)
            getViewModel().onIdle()
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, which is final so this reset cannot be skipped.
        getViewModel().loadingState.value = true
        getViewModel().onShow()
    }

    final override fun onStop() {
        super.onStop()
        getViewModel().loadingState.value = false
        getViewModel().onHide()
    }
}

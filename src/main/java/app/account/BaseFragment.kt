package app.account

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.transition.Transition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * The account screen's base: the view model listens and loads while the screen is started, clicks
 * go to [onActionClicked], and the binding is released with the view.
 */
abstract class BaseFragment<T : AccountViewModel> : Fragment(), View.OnClickListener {
    abstract val viewModel: T

    abstract val transitionSet: Transition

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        transitionSet.applyTo(this)
    }

    open fun onViewCreated(savedInstanceState: Bundle?) {}

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(savedInstanceState)
    }

    /** Collects while the view is started. */
    fun <V> Flow<V>.collectWhenStarted(collector: suspend (V) -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { collect(collector) }
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
        viewModel.loadAccount()
    }

    override fun onStop() {
        viewModel.onStop()
        super.onStop()
    }

    open fun onActionClicked(id: Int) {}

    final override fun onClick(v: View) = onActionClicked(v.id)

    open fun releaseBinding() {}

    override fun onDestroyView() {
        super.onDestroyView()
        releaseBinding()
    }
}

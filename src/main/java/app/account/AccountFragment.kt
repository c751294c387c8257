/*
 * Shows the account sync card: how many items are pending, whether a sync is running, and a button
 * that starts a sync or opens the purchase screen when nothing has been bought. onCreateView
 * inflates the binding and stores an AccountViewModelImpl inside it, and viewModel reads it back
 * from there. Both are therefore usable only between onCreateView and releaseBinding.
 * onViewCreated subscribes to two flows, and every emission redraws the whole card through
 * updateSyncUi.
 */
package app.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import app.analytics.Analytics
import app.billing.util.FlexibleOperator
import app.routing.RouteNavigator
import app.transition.DefaultTransition
import app.transition.Transition
import app.ui.ItemCardBinding
import app.util.getString2
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.account.AccountViewModelImpl
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseFragment::class)
internal class AccountFragment : Hilt_AccountFragment<AccountViewModel>() {
    @Inject
    lateinit var billing: FlexibleOperator

    @Inject
    lateinit var routing: RouteNavigator

    /**
     * Set in onCreateView and cleared in releaseBinding; outside that span binding and viewModel
     * throw from requireNotNull.
     */
    private var _binding: ItemCardBinding? = null

    val binding: ItemCardBinding
        get() = requireNotNull(_binding)

    /**
     * Kept in the binding rather than in a field, so it shares the binding's lifetime.
     */
    override val viewModel: AccountViewModel
        get() = requireNotNull(binding.viewModel)

    override val transitionSet: Transition
        get() = DefaultTransition

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ItemCardBinding.inflate(inflater, container, false).apply {
            // ViewModelProvider scoped to this fragment returns the same instance for as long as
            // the fragment's ViewModelStore lives.
            viewModel = ViewModelProvider(this@AccountFragment)[AccountViewModelImpl::class.java]
            // Ties data-binding observers to the view's lifecycle rather than the fragment's.
            this.lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        // Both flows trigger the same redraw because the card depends on the pair of values, and
        // updateSyncUi reads each flow's current value, not the emitted one.
        viewModel.loadingFlow.collectWhenStarted { updateSyncUi() }
        viewModel.statusFlow.collectWhenStarted { updateSyncUi() }
        binding.actionButton.setOnClickListener(this)
        // Draws the initial state before any emission arrives.
        updateSyncUi()
    }

    /**
     * For example, pendingCount 0 shows the up-to-date text and hides the button and progress bar;
     * pendingCount 3 while syncing shows the count text, a disabled button and the progress bar.
     */
    fun updateSyncUi() {
        val pendingCount = viewModel.loadingFlow.value
        val isSyncing = viewModel.statusFlow.value
        binding.detailText.text = when (pendingCount) {
            0 -> getString2(R.string.sync_is_up_to_date, this)
            else -> context?.getString(R.string.android_server_can_accept, pendingCount).toString()
        }
        if (pendingCount == 0) {
            binding.progressBar.hide()
            binding.actionButton.isGone = true
        } else {
            binding.actionButton.isVisible = true
            // Disabling the button while a sync runs keeps a second sync from being started with
            // it.
            binding.actionButton.isEnabled = !isSyncing
            binding.progressBar.isVisible = isSyncing
        }
    }

    /**
     * Only the sync_button id is handled; any other id does nothing.
     */
    override fun onActionClicked(id: Int) {
        when (id) {
            R.id.sync_button -> {
                Analytics.logEvent("SyncClick")
                // Syncing is only available after a purchase; otherwise open the purchase screen.
                if (billing.isPurchased()) {
                    viewModel.syncAccount()
                } else {
                    routing.openPurchase()
                }
            }
        }
    }

    /**
     * Drops the binding reference so the inflated views are not held after the view is gone.
     */
    override fun releaseBinding() {
        _binding = null
    }
}

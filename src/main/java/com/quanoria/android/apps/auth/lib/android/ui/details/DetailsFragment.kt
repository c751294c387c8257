/*
 * Shows the account details screen. onCreateView inflates a data-bound layout and stores a
 * ViewModelProvider-created view model in it, and the viewModel property reads it back from the
 * binding, so both can only be used between onCreateView and cleanup. onPostViewCreated makes the
 * fragment the listener for the two buttons and turns a confirmed delete dialog into
 * deleteAccount. It also embeds at most one child fragment built by the library config's factory.
 * Menu clicks are forwarded to the view model in the view's lifecycle scope.
 */
package com.quanoria.android.apps.auth.lib.android.ui.details

import ads.client.BillingManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.dialog.action.DialogAction
import app.navigation.BaseViewModelFragment
import app.navigation.Navigation
import app.navigation.NavigationKey
import authdetails.DetailsViewModel
import authdetails.AccountViewModel
import authlib.AuthLibrary
import com.quanoria.android.apps.auth.lib.android.R
import app.ui.util.DialogHelper
import binding.AuthFragmentDetailsBinding
import kotlinx.coroutines.launch
import util.toUserInfo

class DetailsFragment : BaseViewModelFragment<DetailsViewModel>() {

    lateinit var loginManager: BillingManager

    private var binding: AuthFragmentDetailsBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created in onCreate. Reading loginManager earlier throws
        // UninitializedPropertyAccessException.
        loginManager = BillingManager(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate<AuthFragmentDetailsBinding>(inflater, R.layout.auth_fragment_details, container, false).apply {
            viewModel = ViewModelProvider(this@DetailsFragment)[AccountViewModel::class.java]
            lifecycleOwner = viewLifecycleOwner
        }
        return getBinding().root
    }

    override val navigation: NavigationKey
        get() = Navigation("AuthDetailsView")

    override fun onMenuItemSelected(itemId: Int) {
        // The view lifecycle scope cancels this work when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.onClick(itemId, this@DetailsFragment)
        }
    }

    override fun cleanup() {
        // Dropping the binding lets the view be released; later getBinding or viewModel calls
        // throw IllegalArgumentException.
        binding = null
    }

    override fun onPostViewCreated(savedInstanceState: Bundle?) {
        getBinding().bLogout.setOnClickListener(this)
        getBinding().bDeleteAccount.setOnClickListener(this)

        val onDeleteConfirmed: () -> Unit = { viewModel.deleteAccount(this) }
        // The dialog reports every closing; only its positive button deletes the account.
        val onDialogResult: (Bundle) -> Unit = {
            if (it.getParcelable<DialogAction>("baseDialogAction") == DialogAction.PositiveAction) onDeleteConfirmed()
        }
        // Results from the delete-account dialog are matched by this key.
        DialogHelper.registerBundleResultListener(this, "AuthDeleteAccountDialog") { _, result ->
            onDialogResult(result)
        }

        // The child content outlasts the view (back from another screen): it is added once.
        if (childFragmentManager.findFragmentById(R.id.authDetailsFragmentContainerView) != null) return
        // Throws IllegalArgumentException when AuthLibrary has no config.
        val config = requireNotNull(AuthLibrary.config)
        // A missing factory or a null pair leaves the container empty; otherwise first is the
        // child fragment class and second is its arguments bundle.
        config.detailsContentFactory?.invoke(toUserInfo(viewModel.getAccount().value))?.let {
            val t = childFragmentManager.beginTransaction()
            t.setReorderingAllowed(true)
            t.add(
                R.id.authDetailsFragmentContainerView,
                it.first.java,
                it.second
            )
            // commit schedules the add to run later rather than running it immediately.
            t.commit()
        }
    }

    fun getBinding(): AuthFragmentDetailsBinding = requireNotNull(binding)

    override val viewModel: DetailsViewModel get() = requireNotNull(getBinding().viewModel)
}

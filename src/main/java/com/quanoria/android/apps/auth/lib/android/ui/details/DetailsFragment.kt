package com.quanoria.android.apps.auth.lib.android.ui.details

import ads.client.BillingManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.navigation.BaseViewModelFragment
import app.navigation.Navigation
import app.navigation.NavigationKey
import authdetails.DetailsViewModel
import authdetails.DetailsViewModelImpl
import authlib.AuthLibrary
import com.quanoria.android.apps.auth.lib.android.R
import databinding.DetailsFragmentBinding
import dialog.DialogHelper
import kotlinx.coroutines.launch
import util.toUserInfo
import viewmodel.ViewModelLocator

/**
 * The binding exists only from onCreateView until cleanup.
 */
class DetailsFragment : BaseViewModelFragment<DetailsViewModel>() {

    lateinit var navigator: BillingManager

    private var binding: DetailsFragmentBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created in onCreate. Reading navigator earlier throws
        // UninitializedPropertyAccessException.
        navigator = BillingManager(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DetailsFragmentBinding.inflate(inflater, container, false).apply {
            viewModel = ViewModelLocator(this@DetailsFragment).get(DetailsViewModelImpl::class)
            // Binds observers to the view lifecycle, so they stop when the view is destroyed
            // rather than the fragment.
            lifecycleOwner = viewLifecycleOwner
        }
        return getBinding().root
    }

    override val navigation: NavigationKey
        get() = Navigation("AuthDetailsView")

    override fun onMenuItemSelected(itemId: Int) {
        // Runs in the view's scope, so it is cancelled if the view is destroyed mid-click.
        viewLifecycleOwner.lifecycleScope.launch {
            getViewModel().onClick(itemId, this@DetailsFragment)
        }
    }

    override fun cleanup() {
        // Drops the view reference once the view is gone. After this, getBinding throws.
        binding = null
    }

    override fun onPostViewCreated(savedInstanceState: Bundle?) {
        getBinding().authDetailsLogoutButton.setOnClickListener(this)
        getBinding().authDetailsChangeButton.setOnClickListener(this)

        val onDeleteConfirmed: () -> Unit = { getViewModel().deleteAccount() }
        // The bundle's contents are ignored. Any result from this dialog deletes the account.
        val onDialogResult: (Bundle) -> Unit = { onDeleteConfirmed() }
        DialogHelper.setResultListener(this, "AuthDeleteAccountDialog") { _, result ->
            onDialogResult(result)
        }

        // AuthLibrary.config must be set before this screen opens, or this throws
        // IllegalArgumentException.
        val config = requireNotNull(AuthLibrary.config)
        // The factory is optional. If it or its result is null, no child content is added.
        // Otherwise first is the fragment class and second its arguments.
        config.detailsContentFactory?.invoke(toUserInfo(getViewModel().account.value))?.let {
            val t = childFragmentManager.beginTransaction()
            t.setReorderingAllowed(true)
            t.add(
                R.id.authDetailsFragmentContainerView,
                it.first.java,
                it.second
            )
            t.commit()
        }
    }

    /**
     * Valid only between onCreateView and cleanup. Outside that window it throws
     * IllegalArgumentException.
     */
    fun getBinding(): DetailsFragmentBinding = requireNotNull(binding)

    override fun getViewModel(): DetailsViewModel = requireNotNull(getBinding().viewModel)
}

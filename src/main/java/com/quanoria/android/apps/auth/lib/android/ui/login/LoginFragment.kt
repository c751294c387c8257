package com.quanoria.android.apps.auth.lib.android.ui.login

import ads.client.BillingManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.navigation.BaseViewModelFragment
import app.navigation.Navigation
import app.navigation.NavigationKey
import databinding.LoginFragmentBinding
import dialog.DialogHelper
import kotlinx.coroutines.launch
import login.LoginViewModel
import login.LoginViewModelImpl
import viewmodel.ViewModelLocator

/**
 * The binding exists only from onCreateView until cleanup. The navigator is set in onCreate.
 */
class LoginFragment : BaseViewModelFragment<LoginViewModel>() {

    lateinit var navigator: BillingManager

    private var binding: LoginFragmentBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        navigator = BillingManager(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LoginFragmentBinding.inflate(inflater, container, false).apply {
            viewModel = ViewModelLocator(this@LoginFragment).get(LoginViewModelImpl::class)
            lifecycleOwner = viewLifecycleOwner
        }
        return getBinding().root
    }

    override val navigation: NavigationKey
        get() = Navigation("AuthLoginView")

    /**
     * Runs in the view's scope, so the click's work is cancelled if the view is destroyed.
     */
    override fun onMenuItemSelected(itemId: Int) {
        viewLifecycleOwner.lifecycleScope.launch {
            getViewModel().onClick(itemId, this@LoginFragment)
        }
    }

    override fun cleanup() {
        binding = null
    }

    /**
     * All four views route their clicks through this fragment's listener.
     */
    override fun onPostViewCreated(savedInstanceState: Bundle?) {
        getBinding().authLoginTitle.setOnClickListener(this)
        getBinding().authLoginRegisterButton.setOnClickListener(this)
        getBinding().authLoginButton.setOnClickListener(this)
        getBinding().authLoginForgotButton.setOnClickListener(this)

        val onPasswordReset: () -> Unit = { getViewModel().onPasswordResetRequested() }
        // The bundle's contents are ignored. Any result from this dialog triggers a password
        // reset.
        val onDialogResult: (Bundle) -> Unit = { onPasswordReset() }
        DialogHelper.setResultListener(this, "AuthForgotPasswordDialog") { _, result ->
            onDialogResult(result)
        }
    }

    /**
     * Valid only between onCreateView and cleanup. Outside that window it throws.
     */
    fun getBinding(): LoginFragmentBinding = requireNotNull(binding)

    override fun getViewModel(): LoginViewModel = requireNotNull(getBinding().viewModel)
}

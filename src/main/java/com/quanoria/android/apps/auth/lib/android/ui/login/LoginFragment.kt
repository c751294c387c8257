/*
 * Runs the login screen. Four buttons use the fragment as their click listener, and menu clicks go
 * to the view model in the view's lifecycle scope. A forgot-password dialog result can trigger a
 * password reset request. The viewModel is read back from the binding, so it shares the binding's
 * lifetime.
 */
package com.quanoria.android.apps.auth.lib.android.ui.login

import ads.client.BillingManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.auth2.AuthViewModel
import app.dialog.action.DialogAction
import app.ui.util.DialogHelper
import binding.AuthFragmentLoginBinding
import com.quanoria.android.apps.auth.lib.android.R
import app.navigation.BaseViewModelFragment
import app.navigation.Navigation
import app.navigation.NavigationKey
import kotlinx.coroutines.launch
import login.LoginViewModel

/**
 * The binding exists only from onCreateView until cleanup. The login manager is set in onCreate.
 */
class LoginFragment : BaseViewModelFragment<LoginViewModel>() {

    lateinit var loginManager: BillingManager

    private var binding: AuthFragmentLoginBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loginManager = BillingManager(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate<AuthFragmentLoginBinding>(inflater, R.layout.auth_fragment_login, container, false).apply {
            viewModel = ViewModelProvider(this@LoginFragment)[AuthViewModel::class.java]
            lifecycleOwner = viewLifecycleOwner
        }
        return getBinding().root
    }

    /**
     * EntryFragment registers a fragment result listener under this same string and expects an
     * "account" parcelable in the result.
     */
    override val navigation: NavigationKey
        get() = Navigation("AuthLoginView")

    override fun onMenuItemSelected(itemId: Int) {
        // The view lifecycle scope cancels this work when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.onClick(itemId, this@LoginFragment)
        }
    }

    override fun cleanup() {
        // After this, getBinding and viewModel throw IllegalArgumentException.
        binding = null
    }

    override fun onPostViewCreated(savedInstanceState: Bundle?) {
        getBinding().googleLoginButton.setOnClickListener(this)
        getBinding().facebookLoginButton.setOnClickListener(this)
        getBinding().customLoginButton.setOnClickListener(this)
        getBinding().forgotPasswordButton.setOnClickListener(this)

        val onPasswordReset: (String) -> Unit = { viewModel.onPasswordResetRequested(it) }
        // Only the positive button with an e-mail typed asks for a reset; the dialog reports
        // every closing.
        val onDialogResult: (Bundle) -> Unit = { result ->
            result.getString("text")?.takeIf {
                result.getParcelable<DialogAction>("baseDialogAction") == DialogAction.PositiveAction
            }?.let(onPasswordReset)
        }
        // Results are matched by the dialog key, with this fragment handed to DialogHelper as the
        // owner.
        DialogHelper.registerBundleResultListener(this, "AuthForgotPasswordDialog") { _, result ->
            onDialogResult(result)
        }
    }

    fun getBinding(): AuthFragmentLoginBinding = requireNotNull(binding)

    override val viewModel: LoginViewModel get() = requireNotNull(getBinding().viewModel)
}

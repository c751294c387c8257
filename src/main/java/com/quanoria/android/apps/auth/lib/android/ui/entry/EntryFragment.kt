/*
 * Runs the entry screen. Its sign-in buttons, the terms checkbox and the terms text all report to
 * the fragment as click listener, and menu clicks go to the view model in the view's lifecycle
 * scope. Results published under the register and login screens' navigation names carry an
 * Account, which showAccount passes to the details destination. A terms dialog result sets the
 * checkbox, and each time the view is created the soft keyboard is hidden. The binding, and the
 * viewModel read from it, exist only between onCreateView and cleanup.
 */
package com.quanoria.android.apps.auth.lib.android.ui.entry

import ads.client.BillingManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.entry.EntryViewModel
import app.entry.EntryViewModelImpl
import app.navigation.BaseViewModelFragment
import app.navigation.Navigation
import app.navigation.NavigationKey
import account.Account
import androidx.core.os.bundleOf
import com.quanoria.android.apps.auth.lib.android.R
import app.ui.util.DialogHelper
import binding.AuthFragmentEntryBinding
import kotlinx.coroutines.launch

class EntryFragment : BaseViewModelFragment<EntryViewModel>() {

    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var loginManager: BillingManager

    private var binding: AuthFragmentEntryBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loginManager = BillingManager(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate<AuthFragmentEntryBinding>(inflater, R.layout.auth_fragment_entry, container, false).apply {
            viewModel = ViewModelProvider(this@EntryFragment)[EntryViewModelImpl::class.java]
            lifecycleOwner = viewLifecycleOwner
        }
        return getBinding().root
    }

    override val navigation: NavigationKey
        get() = Navigation("AuthEntryView")

    override fun onMenuItemSelected(itemId: Int) {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.onClick(itemId, this@EntryFragment)
        }
    }

    override fun cleanup() {
        binding = null
    }

    override val viewModel: EntryViewModel get() = requireNotNull(getBinding().viewModel)

    override fun onPostViewCreated(savedInstanceState: Bundle?) {
        getBinding().loginOpenSolidButton.setOnClickListener(this)
        getBinding().registerOpenSolidButton.setOnClickListener(this)
        getBinding().signInWithGoogleButton.setOnClickListener(this)
        getBinding().signInWithFbButton.setOnClickListener(this)
        getBinding().authTermsCheckBox.setOnClickListener(this)
        getBinding().authTermsText.setOnClickListener(this)

        // Both dividers take the default text colour of authOrText, so they match it.
        val linkTextColor = getBinding().authOrText.textColors.defaultColor
        getBinding().authLeftDivider.setBackgroundColor(linkTextColor)
        getBinding().authRightDivider.setBackgroundColor(linkTextColor)

        val onRegistered: (Account) -> Unit = { showAccount(it) }
        // A result without an "account" parcelable throws IllegalArgumentException; the login
        // result below follows the same rule.
        setFragmentResultListener("AuthRegisterView") { _, result ->
            onRegistered(requireNotNull(result.getParcelable<Account>("account")))
        }
        val onLoggedIn: (Account) -> Unit = { showAccount(it) }
        setFragmentResultListener("AuthLoginView") { _, result ->
            onLoggedIn(requireNotNull(result.getParcelable<Account>("account")))
        }
        val onTermsResult: (Boolean) -> Unit = { agreed ->
            getBinding().authTermsCheckBox.isChecked = agreed
        }
        // getBoolean gives false when "agree" is absent, so such a result unchecks the box.
        val onTermsBundle: (Bundle) -> Unit = { result -> onTermsResult(result.getBoolean("agree")) }
        DialogHelper.registerBundleResultListener(this, "AuthTermsDialog") { _, result ->
            onTermsBundle(result)
        }

        // Hides the soft keyboard through the focused view's window token; with no activity or no
        // focused view nothing happens.
        activity?.let { a ->
            a.currentFocus?.let { f ->
                requireNotNull(ContextCompat.getSystemService(a, InputMethodManager::class.java))
                    .hideSoftInputFromWindow(f.windowToken, 0)
            }
        }
    }

    fun getBinding(): AuthFragmentEntryBinding = requireNotNull(binding)

    fun showAccount(account: Account) {
        // The account reaches the details destination under the "account" key.
        findNavController().navigate(
            R.id.action_authEntryFragment_to_authDetailsFragment,
            bundleOf("account" to account)
        )
    }
}

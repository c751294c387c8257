package com.quanoria.android.apps.auth.lib.android.ui.entry

import ads.client.BillingManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.entry.EntryViewModel
import app.entry.EntryViewModelImpl
import app.navigation.BaseViewModel
import app.navigation.BaseViewModelFragment
import app.navigation.Navigation
import app.navigation.NavigationKey
import account.Account
import bundle.bundleOf
import com.quanoria.android.apps.auth.lib.android.R
import databinding.EntryFragmentBinding
import dialog.DialogHelper
import kotlinx.coroutines.launch
import util.navigate
import viewmodel.ViewModelLocator

class EntryFragment : BaseViewModelFragment<EntryViewModel>() {

    lateinit var navigator: BillingManager

    private var binding: EntryFragmentBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        navigator = BillingManager(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view model is attached here, so getViewModel fails before onCreateView runs.
        binding = EntryFragmentBinding.inflate(inflater, container, false).apply {
            viewModel = ViewModelLocator(this@EntryFragment).get(EntryViewModelImpl::class)
            lifecycleOwner = viewLifecycleOwner
        }
        return getBinding().root
    }

    override val navigation: NavigationKey
        get() = Navigation("AuthEntryView")

    override fun onMenuItemSelected(itemId: Int) {
        viewLifecycleOwner.lifecycleScope.launch {
            getViewModel().onClick(itemId, this@EntryFragment)
        }
    }

    override fun cleanup() {
        binding = null
    }

    override fun getViewModel(): BaseViewModel = requireNotNull(getBinding().viewModel)

    /**
     * All four views share this fragment as their click listener. onMenuItemSelected then routes
     * the click by item id.
     */
    override fun onPostViewCreated(savedInstanceState: Bundle?) {
        getBinding().authLoginButton.setOnClickListener(this)
        getBinding().authRegisterButton.setOnClickListener(this)
        getBinding().authTermsCheckBox.setOnClickListener(this)
        getBinding().authTermsText.setOnClickListener(this)

        // Both dividers take the "or" label's default text colour so they match it.
        val linkTextColor = getBinding().authOrText.textColors.defaultColor
        getBinding().authLeftDivider.setBackgroundColor(linkTextColor)
        getBinding().authRightDivider.setBackgroundColor(linkTextColor)

        val onRegistered: (Account) -> Unit = { showAccount(it) }
        // The result must carry an "account" parcelable. If it is missing, requireNotNull throws.
        DialogHelper.setResultListener(this, "AuthRegisterView") { _, result ->
            onRegistered(requireNotNull(result.getParcelable<Account>("account")))
        }
        val onLoggedIn: (Account) -> Unit = { showAccount(it) }
        DialogHelper.setResultListener(this, "AuthLoginView") { _, result ->
            onLoggedIn(requireNotNull(result.getParcelable<Account>("account")))
        }
        val onTermsResult: (Boolean) -> Unit = { agreed ->
            getBinding().authTermsCheckBox.isChecked = agreed
        }
        // Bundle.getBoolean returns false when "agree" is absent, which leaves the box unchecked.
        val onTermsBundle: (Bundle) -> Unit = { result -> onTermsResult(result.getBoolean("agree")) }
        DialogHelper.setResultListener(this, "AuthTermsDialog") { _, result ->
            onTermsBundle(result)
        }

        // Hides a keyboard left open by the previous screen. This is skipped when there is no
        // activity or no focused view.
        activity?.let { a ->
            a.currentFocus?.let { f ->
                requireNotNull(ContextCompat.getSystemService(a, InputMethodManager::class.java))
                    .hideSoftInputFromWindow(f.windowToken, 0)
            }
        }
    }

    fun getBinding(): EntryFragmentBinding = requireNotNull(binding)

    /**
     * Passes the account under "account" to the details screen.
     */
    fun showAccount(account: Account) {
        navigate(
            this,
            R.id.action_authEntryFragment_to_authDetailsFragment,
            bundleOf("account" to account)
        )
    }
}

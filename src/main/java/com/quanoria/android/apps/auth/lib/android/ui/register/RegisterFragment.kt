/*
 * Registration screen: onCreateView inflates the data-binding layout and stores a view model from
 * ViewModelProvider in it. onPostViewCreated then registers this fragment as click listener for
 * the terms and send views, collects the view model's state flow into a RegisterStateCollector,
 * and listens for the terms dialog's result. Menu clicks run registerClickCoroutine, and cleanup
 * drops the binding, after which binding and viewModel throw.
 */
package com.quanoria.android.apps.auth.lib.android.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.auth2.registerClickCoroutine
import binding.AuthFragmentRegisterBinding
import com.quanoria.android.apps.auth.lib.android.R
import dialog.RESULT_YES
import dialog.showDialog2
import kotlinx.coroutines.launch
import app.navigation.BaseViewModelFragment
import app.navigation.Navigation
import register.RegisterStateCollector
import register.RegisterViewModel
import register.RegisterViewModel2

/**
 * Registration screen.
 */
class RegisterFragment: BaseViewModelFragment<RegisterViewModel2>() {
    private var _binding: AuthFragmentRegisterBinding? = null

    override val navigation
        get() = Navigation("AuthRegisterView")

    override fun onMenuItemSelected(id: Int) {
        // Launched in the view lifecycle's scope, so the coroutine is cancelled once the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            registerClickCoroutine(id, this@RegisterFragment)
        }
    }

    override fun cleanup() {
        this._binding = null
    }

    override fun onPostViewCreated(savedInstanceState: Bundle?) {
        binding.terms.setOnClickListener(this)
        binding.sendButton.setOnClickListener(this)

        collectFlow(viewModel.stateFlow(), RegisterStateCollector(this))
        showTermsRegisterDialogListener()
    }

    private fun showTermsRegisterDialogListener() {
        // Only RESULT_YES checks the terms box and replays a click on it through its registered
        // listener; any other result unchecks it.
        this.showDialog2("AuthTermsDialog") { resultCode ->
            binding.terms.isChecked = resultCode == RESULT_YES

            if(resultCode == RESULT_YES) {
                binding.terms.performClick()
            }
        }
    }

    /**
     * Throws IllegalArgumentException when read before onCreateView or after cleanup.
     */
    val binding get() = requireNotNull(_binding)
    override val viewModel get() = requireNotNull(binding.viewModel)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DataBindingUtil.inflate<AuthFragmentRegisterBinding>(inflater, R.layout.auth_fragment_register, container,
            false)
        // The cast throws ClassCastException unless the provider's instance is a
        // RegisterViewModel2.
        binding.viewModel = ViewModelProvider(this)[RegisterViewModel::class.java] as RegisterViewModel2
        binding.lifecycleOwner = viewLifecycleOwner
        this._binding = binding
        return binding.root
    }
}

package register

import account.Account
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import com.quanoria.android.apps.auth.lib.android.ui.register.RegisterFragment

/** Hands a registered account to the screen below as "AuthRegisterView" and closes the form. */
class RegisterStateCollector(val fragment: RegisterFragment) : suspend (Account?) -> Unit {
    override suspend fun invoke(account: Account?) {
        account ?: return
        fragment.setFragmentResult("AuthRegisterView", bundleOf("account" to account))
        fragment.findNavController().popBackStack()
    }
}

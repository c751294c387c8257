/*
 * Signs in with the given method. On success it hands the account back through the AuthLoginView
 * fragment result and pops this screen. For password logins it also syncs the credentials in the
 * activity's scope. Any failure is shown as an error message titled for that method.
 */
package login

import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.quanoria.android.apps.auth.lib.android.ui.login.LoginFragment
import kotlinx.coroutines.launch
import account.SignInMethod

internal suspend fun LoginFragment.loginCoroutine(loginProvider: SignInMethod) {
    // A null result from signIn ends here without navigation or an error message.
    val result = loginManager.signIn(loginProvider) ?: return

    result.onSuccess { successData ->
        setFragmentResult("AuthLoginView", bundleOf("account" to successData))
        findNavController().popBackStack()

        if (loginProvider is SignInMethod.Password) {
            // Uses the activity's scope rather than the fragment's, because the fragment was just
            // popped. If the activity is gone, no sync happens.
            activity?.let { activity ->
                activity.lifecycleScope.launch {
                    activity.syncAccountCoroutine(loginProvider.email, loginProvider.password)
                }
            }
        }
    }

    result.exceptionOrNull()?.let { e ->
        showErrorMessageFragment(errorTitle(loginProvider), e)
    }
}

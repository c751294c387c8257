/*
 * Turns a fragment action into a one-argument function. Kinds 0 and 1 show the given account.
 * Other kinds run sign-in with the given method inside the view model's loading wrapper, then show
 * either the signed-in account or an error screen titled for that method.
 */
package app.entry

import account.Account
import com.quanoria.android.apps.auth.lib.android.ui.entry.EntryFragment
import account.SignInMethod
import login.errorTitle
import app.ui.util.MiscHelpers

/**
 * kind decides how p1 is cast: 0 and 1 expect an Account, any other value expects a SignInMethod. A
 * mismatched argument throws ClassCastException.
 */
class EntryFragmentCallback(
    val fragment: EntryFragment,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val deviceAccount = p1 as Account
                fragment.showAccount(deviceAccount)
                return
            }
            1 -> {
                val deviceAccount = p1 as Account
                fragment.showAccount(deviceAccount)
                return
            }
            else -> {
                val loginMode = p1 as SignInMethod
                // A null view model on the binding throws before any sign-in starts.
                val vm = fragment.getBinding().viewModel ?: throw IllegalArgumentException("Required value was null.")
                vm.launchWithLoading {
                    // signIn returns a nullable result, and when it is null neither handler runs,
                    // so nothing is shown. onSuccess passes the same result on, so onFailure runs
                    // on it too.
                    fragment.loginManager.signIn(loginMode)
                        ?.onSuccess {
                            fragment.showAccount(it)
                        }
                        ?.onFailure {
                            MiscHelpers.showErrorMessageFragment(
                                fragment,
                                fragment.errorTitle(loginMode),
                                it
                            )
                        }
                }
                return
            }
        }
    }
}

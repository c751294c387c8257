/*
 * Signs users in and out and deletes accounts by sending each call to one of three auth providers,
 * keeping the account repository's current account in step. The constructor fills four untyped
 * fields, which the later methods cast back to their types. A provider ordinal of 0, 1 or 2 picks
 * the password, web or credential provider.
 */
package ads.client

import account.Account
import account.AccountRepository
import account.SignInMethod
import account.WebAuthProvider
import androidx.fragment.app.Fragment
import auth.CredentialAuthProvider
import di.ServiceLocator
import login.PasswordAuthProvider
import session.AuthBackend

// The login manager: the auth part of this merged class (the sign-in screens build it with their
// fragment). Its other parts (billing operations, GPS enabler, user-property sync, library copies)
// wait in BillingManagerOutOfBuild.kt.
class BillingManager {

    // What these fields hold depends on the constructor that built the instance.
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    @JvmField
    var fourth: Any? = null

    constructor(fragment: Fragment) {
        first = ServiceLocator.accountRepository()
        // Throws IllegalArgumentException if the backend has no configuration, before any provider
        // is created.
        requireNotNull(AuthBackend.configuration)
        second = WebAuthProvider(fragment)
        third = CredentialAuthProvider(fragment)
        fourth = PasswordAuthProvider()
    }

    suspend fun deleteAccount(): Result<Unit> = runCatching {
        // With no signed-in account, this throws inside runCatching, so the caller gets a failed
        // Result.
        val account = checkNotNull((first as AccountRepository).currentAccount) { "No currentAccount" }
        // Each getOrThrow stops the later steps on failure, so the repository is cleared only
        // after both the backend and the provider deletions succeed.
        AuthBackend.deleteUser().getOrThrow()
        when (account.provider.ordinal) {
            0 -> (fourth as PasswordAuthProvider).deleteAccount(account).getOrThrow()
            1 -> (second as WebAuthProvider).deleteAccount(account).getOrThrow()
            2 -> (third as CredentialAuthProvider).deleteAccount(account).getOrThrow()
            else -> throw NoWhenBranchMatchedException()
        }
        (first as AccountRepository).update(null)
    }

    suspend fun signIn(method: SignInMethod): Result<Account>? {
        val result: Result<Account>? = when (method) {
            is SignInMethod.Password -> (fourth as PasswordAuthProvider).signIn(method.email, method.password)
            SignInMethod.Credential -> (third as CredentialAuthProvider).signIn()
            SignInMethod.Web -> (second as WebAuthProvider).signIn()
        }
        // A null provider result comes back as null, and a failed one comes back unchanged; both
        // leave the repository as it was.
        return result?.onSuccess { (first as AccountRepository).update(it) }
    }

    suspend fun signOut() {
        // Without a current account there is nothing to sign out, so nothing is cleared.
        val account = (first as AccountRepository).currentAccount ?: return
        AuthBackend.tokenStore?.clear()
        when (account.provider.ordinal) {
            0 -> (fourth as PasswordAuthProvider).signOut(account)
            1 -> (second as WebAuthProvider).signOut(account)
            2 -> (third as CredentialAuthProvider).signOut(account)
            else -> throw NoWhenBranchMatchedException()
        }
        (first as AccountRepository).update(null)
    }
}

package auth

import account.Account
import androidx.fragment.app.Fragment

/**
 * Stand-in for Google's credential sign-in (Credential Manager with the placeholder server client
 * id), a service these machines can't reach: sign-in answers that it is unavailable.
 */
class CredentialAuthProvider(val fragment: Fragment) {
    suspend fun signIn(): Result<Account>? = Result.failure(IllegalStateException("Google sign-in is not available"))

    fun signOut(account: Account) {}

    fun deleteAccount(account: Account): Result<Unit> = Result.success(Unit)
}

package account

import androidx.fragment.app.Fragment

/**
 * Stand-in for Facebook's web login, a sign-in service these machines can't reach: sign-in
 * answers that the service is unavailable; sign-out and delete have nothing to undo.
 */
class WebAuthProvider(val fragment: Fragment) {
    suspend fun signIn(): Result<Account>? = Result.failure(IllegalStateException("Facebook sign-in is not available"))

    fun signOut(account: Account) {}

    fun deleteAccount(account: Account): Result<Unit> = Result.success(Unit)
}

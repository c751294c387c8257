package login

import account.Account
import authapi.AuthRepository

/** E-mail and password sign-in against the account server. */
class PasswordAuthProvider {
    private val repository = AuthRepository(1)

    suspend fun signIn(email: String, password: String): Result<Account>? = repository.login(email, password)

    /** The server forgets the session with the token, which the login manager clears. */
    fun signOut(account: Account) {}

    /** The server user is already gone (AuthBackend.deleteUser); nothing is kept on the device. */
    fun deleteAccount(account: Account): Result<Unit> = Result.success(Unit)
}

package session

import authapi.AuthRepository

/**
 * The account server the sign-in screens talk to. [configuration] is set at app start from the
 * auth_server_url setting; [tokenStore] keeps the session token of the signed-in user.
 */
object AuthBackend {
    class Configuration(val serverUrl: String)

    class TokenStore {
        var token: String? = null

        fun clear() {
            token = null
        }
    }

    var configuration: Configuration? = null
    var tokenStore: TokenStore? = TokenStore()

    /** Deletes the signed-in user on the server. */
    suspend fun deleteUser(): Result<Unit> =
        AuthRepository(1).deleteUser(checkNotNull(tokenStore?.token) { "Not signed in" })
}

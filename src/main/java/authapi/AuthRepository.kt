package authapi

import account.Account
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import session.AuthBackend

/** An answer of the account server other than success; [body] is its JSON text. */
class ServerException(val code: Int, val body: String?) : Exception("HTTP $code: $body")

/**
 * Client of the account server at AuthBackend's configured address: JSON posts to login,
 * register, reset and delete. Callers pass kind 1, the e-mail account client.
 */
class AuthRepository(val kind: Int) {

    suspend fun login(email: String, password: String): Result<Account> =
        signIn("login", email, password)

    suspend fun register(email: String, password: String): Result<Account> =
        signIn("register", email, password)

    suspend fun sendResetEmail(email: String): Result<Unit> =
        post("reset", JSONObject().put("email", email)).map { }

    suspend fun deleteUser(token: String): Result<Unit> =
        post("delete", JSONObject().put("token", token)).map { }

    /** A success keeps the session token the server hands out. */
    private suspend fun signIn(path: String, email: String, password: String): Result<Account> =
        post(path, JSONObject().put("email", email).put("password", password)).map {
            AuthBackend.tokenStore?.token = it.getString("token")
            Account(it.getString("email"))
        }

    private suspend fun post(path: String, json: JSONObject): Result<JSONObject> = withContext(Dispatchers.IO) {
        runCatching {
            val url = checkNotNull(AuthBackend.configuration) { "No account server" }.serverUrl + path
            val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
            client.newCall(Request.Builder().url(url).post(body).build()).execute().use { response ->
                val text = response.body()?.string()
                if (!response.isSuccessful) throw ServerException(response.code(), text)
                JSONObject(text ?: "{}")
            }
        }
    }

    private companion object {
        val client = OkHttpClient()
    }
}

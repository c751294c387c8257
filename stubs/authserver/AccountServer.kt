package authserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import org.json.JSONObject

/**
 * Stand-in for the account server behind AuthRepository (it can't be had): keeps the accounts it
 * is given in memory and answers login, register, reset and delete from them. Point the
 * auth_server_url setting at http://127.0.0.1:<port>/.
 */
class AccountServer(port: Int) {
    val passwords = mutableMapOf<String, String>()
    val tokens = mutableMapOf<String, String>()
    val resetRequests = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    val port: Int get() = server.address.port

    fun stop() = server.stop(0)

    @Synchronized
    private fun answer(exchange: HttpExchange) {
        val request = JSONObject(exchange.requestBody.readBytes().decodeToString())
        val email = request.optString("email")
        val (code, reply) = when (exchange.requestURI.path.removePrefix("/")) {
            "register" -> if (email in passwords) 409 to error(710)
                else signIn(email).also { passwords[email] = request.getString("password") }
            "login" -> if (passwords[email] != request.getString("password")) 401 to error(711) else signIn(email)
            "reset" -> if (email in passwords) 200 to JSONObject().also { resetRequests += email } else 404 to error(713)
            "delete" -> tokens.remove(request.getString("token"))?.let { passwords.remove(it); 200 to JSONObject() }
                ?: (401 to error(711))
            else -> 404 to error(404)
        }
        val bytes = reply.toString().toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun signIn(email: String): Pair<Int, JSONObject> {
        val token = UUID.randomUUID().toString()
        tokens[token] = email
        return 200 to JSONObject().put("email", email).put("token", token)
    }

    private fun error(code: Int) = JSONObject().put("error_code", code)
}

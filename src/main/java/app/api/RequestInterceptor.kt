/*
 * Implements an HTTP interceptor whose behavior is fixed by the integer type given at
 * construction. Type 0 rebuilds the outgoing request with a JSON content type and, when the
 * current account from AccountStore has a token, a bearer Authorization header. Type 1 and every
 * other value parse the request URL, log it under separate tags, and pass the request on
 * unchanged.
 */
package app.api

import accounts.Account
import accounts.AccountProvider
import android.util.Log
import headers.HeadersBuilder
import httpchain.Chain
import httpclient.HttpUrl
import httpclient.Interceptor
import httpclient.RequestBody
import httpclient.Response
import java.net.MalformedURLException
import java.net.URL
import requests.Builder
import requests.Request
import session.AccountStore

class RequestInterceptor(type: Int) : Interceptor {
    @JvmField
    val type: Int = type

    override fun intercept(chain: Chain): Response? {
        // 0 adds JSON and bearer auth headers; the other types only log the called URL
        when (type) {
            0 -> {
                val request: Request = chain.request
                val requestBuilder: Builder = request.newBuilder()
                (requestBuilder.tertiary as HeadersBuilder).add("Content-Type", "application/json")
                requestBuilder.setMethodAndBody(
                    request.method as String?, request.body as RequestBody?
                )
                val accountProvider: AccountProvider? = AccountStore.provider
                // Throws IllegalArgumentException when no provider is registered, so a type 0
                // request fails before anything is sent.
                requireNotNull(accountProvider)
                val account: Account? = accountProvider.currentAccount()
                // With no account or no token, the request still goes out, only without an
                // Authorization header.
                if (account != null && account.authToken != null) {
                    (requestBuilder.tertiary as HeadersBuilder).add("Authorization", "Bearer " + account.authToken)
                }
                return chain.proceed(requestBuilder.buildRequest())
            }
            1 -> {
                val request: Request = chain.request
                val url: HttpUrl = request.url as HttpUrl
                val u: URL
                try {
                    // The URL is parsed only for the log line; a malformed URL becomes a
                    // RuntimeException, and the request is never sent.
                    u = URL(url.urlString)
                } catch (e: MalformedURLException) {
                    throw RuntimeException(e)
                }
                Log.d("halo_cloud_sync", arrayOf<Any>("Calling URL=$u").joinToString(", "))
                val response: Response = chain.proceed(request)
                return response
            }
            else -> {
                val request: Request = chain.request
                val url: HttpUrl = request.url as HttpUrl
                val u: URL
                try {
                    u = URL(url.urlString)
                } catch (e: MalformedURLException) {
                    throw RuntimeException(e)
                }
                // Reached for any type other than 0 and 1.
                Log.d("halo_auth", arrayOf<Any>("Calling URL=$u").joinToString(", "))
                val response: Response = chain.proceed(request)
                return response
            }
        }
    }
}

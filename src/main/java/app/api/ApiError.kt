/*
 * Defines an Error that carries an optional response body string and an HttpError, passes both to
 * the Error superclass, and bases equality, hashing and its text form on those two fields.
 */
package app.api

import network.HttpError

class ApiError(
    @JvmField
    val errorBody: String?,
    @JvmField
    val httpError: HttpError
) : Error(errorBody, httpError) {

    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o !is ApiError) {
            return false
        }
        val error = o
        if (errorBody != error.errorBody) {
            return false
        }
        if (httpError != error.httpError) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // A null body hashes as 0 before the HttpError hash is mixed in.
        var result = (if (errorBody != null) errorBody.hashCode() else 0)
        result = 31 * result + httpError.hashCode()
        return result
    }

    override fun toString(): String {
        return "ApiError(errorBody=$errorBody, httpError=$httpError)"
    }
}

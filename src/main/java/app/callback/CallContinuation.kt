/*
 * Turns Retrofit callbacks and success-listener calls into the result of a suspended coroutine.
 * Each call resumes the wrapped continuation with the body of a 2xx response, an HttpException for
 * any other status, or the thrown error.
 */
package app.callback

import app.listener.SuccessListener
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class CallContinuation(val continuation: CancellableContinuation<Any?>) : SuccessListener<Any?>, Callback<Any?> {

    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        // A successful response without a body resumes with null.
        continuation.resumeWith(
            if (response.isSuccessful) Result.success(response.body())
            else Result.failure(
                HttpException(response)
            )
        )
    }

    override fun onFailure(call: Call<Any?>, e: Throwable) {
        continuation.resumeWith(Result.failure(e))
    }

    override fun onSuccess(result: Any?) {
        continuation.resumeWith(Result.success(result))
    }
}

/*
 * Validates login input, signs in through the repository and reports the outcome: validation and
 * server failures take the error path, while a successful result is emitted on resultFlow and the
 * credentials are then saved in the current activity's lifecycle scope.
 */
package app.auth2

import android.util.Log
import androidx.lifecycle.lifecycleScope
import authapi.AuthRepository
import authapi.ServerException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import app.lifecycle2.AppLifecycleTracker
import app.analytics.Analytics
import app.analytics.AnalyticsTracker
import utils.saveCredentials
import validation.Validator

class AuthViewModel : BaseViewModel() {
	override val repository = AuthRepository(1)
	private val validator = Validator()
	private val analytics: AnalyticsTracker = Analytics.instance
	
	/**
	 * No replay or buffer: a result emitted while nothing collects is dropped.
	 */
	private val resultFlow = MutableSharedFlow<Any?>()


	override fun getResultFlow(): MutableSharedFlow<Any?> {
		return resultFlow
	}

    /**
     * Email is checked before password; the first validation error is emitted and returns, so
     * invalid input never launches a request.
     */
    override fun login(email: String, password: String) {
        validator.validateEmail(email).apply {
            if (this != null) {
                errorFlow.emitError(this)
                return
            }
        }

        validator.validatePassword(password).apply {
            if (this != null) {
                errorFlow.emitError(this)
                return
            }
        }

        launchInScope {
            val result = repository.login(email, password)
            if (result.isFailure) {
                result.exceptionOrNull()?.let { error ->
                    // the server reports the reason in the "error_code" field of its JSON body
                    val errCode = (error as? ServerException)?.body?.let {
                        // A non-JSON body, a missing error_code key or a non-integer value makes
                        // this null, as does any error that is not a ServerException.
                        runCatching {
                            Json.decodeFromString(JsonElement.serializer(), it)
                                .jsonObject.getValue("error_code").jsonPrimitive.int
                        }.getOrNull()
                    }
                    // Error code 712 selects the first message resource; every other case, null
                    // included, gets the second, and the error itself is passed along.
                    postError(
                        getString(
                            if (errCode == 712)
                                com.quanoria.android.apps.auth.lib.android.R.string.meta_user_data_is_not_complete2
                            else
                                com.quanoria.android.apps.auth.lib.android.R.string.meta_not_auth
                        ),
                        error
                    )
                }
            } else {
                result.getOrNull()?.let { loginResult ->
					analytics.logEvent("Login")
                    resultFlow.emit(loginResult)

                    
                    // requireNotNull throws if the tracker has no instance; a null current
                    // activity skips saving, and a save failure is only logged.
                    val currentActivity = requireNotNull(AppLifecycleTracker.instance).currentActivity
                    currentActivity?.lifecycleScope?.launch {
                        saveCredentials(
                            currentActivity,
                            email,
                            password
                        )?.exceptionOrNull()?.let {
                            Log.d("halo_auth", it.toString(), it)
                        }
                    }
                    
					
                }
            }
        }
    }

}

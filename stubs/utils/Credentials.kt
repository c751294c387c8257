package utils

import androidx.fragment.app.FragmentActivity

/**
 * Stand-in for the device's password store (androidx.credentials is not served): keeps the saved
 * e-mail and password pairs in the process.
 */
object SavedCredentials {
    val passwords = mutableMapOf<String, String>()
}

fun saveCredentials(activity: FragmentActivity, email: String, password: String): Result<Unit>? =
    Result.success(SavedCredentials.passwords.set(email, password))

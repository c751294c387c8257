package app.permission

/**
 * Asks for a set of runtime permissions and tells whether they are granted.
 */
interface PermissionChecker {
    /** Resumes with true when every permission of the request is granted. */
    suspend fun awaitPermissionResult(): Boolean

    fun isAllGranted(): Boolean
}

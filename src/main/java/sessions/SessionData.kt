/*
 * Wraps a nullable session id, and toString labels it FirebaseSessionsData.
 */
package sessions

data class SessionData(val sessionId: String?) {
    override fun toString(): String {
        return "FirebaseSessionsData(sessionId=" + this.sessionId + ")"
    }
}

/*
 * Holds a session id string in a data class with value-based equality.
 */
package session.model

data class SessionDetails(val sessionId: String)

/*
 * Holds one received message: its key, optional value and the sending node's id.
 */
package wear.connectivity

data class WearConnectivityMessageImpl(val key: String, val value: String?, val senderNodeId: String)

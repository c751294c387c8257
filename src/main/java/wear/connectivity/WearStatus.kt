package wear.connectivity

/** What [WearConnectivity.getStatus] finds: no watch, a watch without the app, a watch with it, or an error. */
sealed interface WearStatus

data class WearStatusError(val error: Throwable) : WearStatus

object NoWearNode : WearStatus

data class WearNodeReady(val nodeId: String) : WearStatus

/** A connected watch ([nodeId]) that lacks the app: the one the install prompt offers it to. */
data class WearAppMissing(val nodeId: String) : WearStatus

/** A data item the watch wrote, under its path without the "/wear" prefix. */
class WearDataMessage(val key: String, val content: ByteArray)

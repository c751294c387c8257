/*
 * Wraps the Wear OS Data Layer for the phone side: it reports which watches are connected and
 * which advertise the given capability, reads and writes `/wear`-prefixed keys, and opens the Play
 * Store listing on a watch. Status checks chain connected-node lookup, then capability lookup, and
 * feed both into `pickNodeId`. `sendKeyValue` uses that status when no destination node is given.
 * Incoming data events are ignored until `setUnitSettings` has been called; after that they
 * trigger a units save on the main thread.
 */
package wear.connectivity

import app.analytics.Analytics
import app.analytics.PurchaseSource
import app.lifecycle2.AppLifecycleTracker
import app.settings.UnitSettings
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.wear.remote.interactions.RemoteActivityHelper
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import java.util.concurrent.Executor

class WearConnectivity(
    private val capability: String
) : PurchaseSource {
    companion object {

        private var INSTANCE: WearConnectivity? = null

        /**
         * Resolved on each access, so `AppLifecycleTracker.instance` must be set before
         * construction, or `requireNotNull` throws.
         */
        private val context: Context
            get() = requireNotNull(AppLifecycleTracker.instance).context
    }

    private var unitSettings: UnitSettings? = null

    /**
     * Property initializers further down run after this block, in declaration order;
     * `capabilityClient` is lazy, so it is created only on first use.
     */
    init {
        Analytics.instance.addUserDataProvider(this)

        requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycleScope.launch {
            initialize()
        }
    }

    private val mainExecutor: Executor = ContextCompat.getMainExecutor(context)

    private val nodesClient = Wearable.getNodeClient(context)
    private val messageClient = Wearable.getMessageClient(context)
    private val dataClient = Wearable.getDataClient(context)
    private val capabilityClient by lazy { Wearable.getCapabilityClient(context) }

    private suspend fun initialize() {
        getCapabilityInfo()
    }

    fun setUnitSettings(unitSettings: UnitSettings) {
        this.unitSettings = unitSettings
    }

    /**
     * Each node list is rendered as "name(IsNearby=…,Id=…)"; a key maps to null when its lookup
     * failed.
     */
    override suspend fun collectDebugInfo() = mapOf<String, Any?>(
        "WearableStatus" to getStatus(),
        "WatchesNames" to getConnectedNodes2().getOrNull()?.map { it ->
            "${it.displayName}(IsNearby=${it.isNearby},Id=${it.id})"
        }?.toList(),
        "WatchesNamesWithApp" to getCapabilityInfo().getOrNull()?.map { it ->
            "${it.displayName}(IsNearby=${it.isNearby},Id=${it.id})"
        }?.toList(),
    )

    /** The watch's data item at "/wear[key]" (the phone's own or a watch's), as a DataMap; null when there is none. */
    suspend fun fetch(key: String): Result<Any?> = runCatching {
        val items = dataClient.getDataItems(Uri.parse("wear://*/wear$key")).await()
        // The finally block releases the returned buffer even when converting the first item
        // throws; the `*` host matches items from any node.
        try {
            items.firstOrNull()?.let { DataMapItem.fromDataItem(it).dataMap }
        } finally {
            items.release()
        }
    }

    suspend fun getConnectedNodes2() = runCatching {
        nodesClient.connectedNodes.await().toSet()
    }

    /**
     * Example: if the watches "b" (nearby) and "a" are connected but only "a" has the capability,
     * the result is `WearNodeReady("a")`; if neither has the capability, it is
     * `WearAppMissing("b")`.
     */
    suspend fun getStatus(): WearStatus {
        val connectedNodes = getConnectedNodes2().getOrElse { return WearStatusError(it) }
        val nodeId = pickNodeId(connectedNodes)
        if (nodeId == null || connectedNodes.isEmpty()) {
            return NoWearNode
        }
        val nodesWithApp = getCapabilityInfo().getOrElse { return WearStatusError(it) }
        val nodeWithAppId = pickNodeId(nodesWithApp)
        return if (nodeWithAppId != null) WearNodeReady(nodeWithAppId) else WearAppMissing(nodeId)
    }

    suspend fun getCapabilityInfo() = runCatching {
        capabilityClient.getCapability(capability, CapabilityClient.FILTER_ALL).await().nodes
    }

    // Prefers a nearby node, otherwise falls back to the first node.
    private fun pickNodeId(nodes: Set<Node>): String? {
        // Sorting by id makes the choice stable; with {"c" nearby, "a", "b"}, the result is "c",
        // and with no nearby node it is "a".
        val sortedNodes = nodes.sortedBy { it.id }
        return sortedNodes.firstOrNull { it.isNearby }?.id ?: sortedNodes.firstOrNull()?.id
    }

    fun onDataEvent(dataItem: DataItem) {
        // Returns early until `setUnitSettings` has supplied settings.
        val unitSettings = unitSettings ?: return
        val rawKey = dataItem.uri.path.toString()
        val key = rawKey.removePrefix("/wear")
        val message = WearDataMessage(key, DataMapItem.fromDataItem(dataItem).dataMap.toByteArray())
        // `saveUnits` is posted to the main thread, because data events may arrive on another
        // thread.
        mainExecutor.execute {
            unitSettings.saveUnits()
        }
    }

    suspend fun openAppStore(nodeId: String?): Result<Unit> = runCatching {
        // `getOrThrow` makes a failed node lookup fail the whole returned Result.
        val connectedNodes = getConnectedNodes2().getOrThrow().map { it }
        Log.d(
            "halo_wear_connectivity",
            listOf(
                connectedNodes,
            ).joinToString(", ")
        )

        val intent = Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse("http://play.google.com/store/apps/details?id=" + requireNotNull(AppLifecycleTracker.instance).appId))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        RemoteActivityHelper(context).startRemoteActivity(intent, nodeId).await()
    }

    suspend fun sendMessage2(
        nodeId: String,
        path: String,
        value: String?
    ): WearStatus =
        kotlin.runCatching {
            // A null value is sent as a null payload; any send failure becomes `WearStatusError`
            // instead of throwing.
            val payload: ByteArray? = value?.toByteArray()
            messageClient.sendMessage(nodeId, path, payload).await()
            WearNodeReady(nodeId)
        }.getOrElse { WearStatusError(it) }

    suspend fun sendKeyValue(key: String, value: String, destinationNodeId: String?): WearStatus {
        Log.d(
            "halo_wear_connectivity",
            listOf(
                "sendingMessage: key=$key, value=$value",
                "destinationNodeId=$destinationNodeId",
            ).joinToString(", ")
        )

        // When no destination is given, the node chosen by `getStatus` is used; any other status
        // is returned unchanged and nothing is sent.
        @Suppress("NAME_SHADOWING")
        val destinationNodeId = destinationNodeId ?: when (val status = getStatus()) {
            is WearNodeReady -> status.nodeId
            else -> return status
        }

        // Key "/units" becomes path "/wear/units", the same prefix that `fetch` uses and that
        // `onDataEvent` strips.
        return sendMessage2(
            destinationNodeId,
            "/wear$key",
            value
        )
    }
}

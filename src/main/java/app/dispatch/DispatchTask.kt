/*
 * Bundles two captured objects and a kind code into one callback object that implements many
 * unrelated interfaces; each override casts primary and secondary to the types its callback needs,
 * and some branch on kind to choose among several behaviours. The paths cover recording remote
 * settings fetch results and running a realtime connection with backoff, checking capture session
 * surfaces and wiring future completers for camera setup, loading and deleting stored events in
 * batches, and traced dependency creation. The three constructor values are the only state, so a
 * caller must pair each kind with the objects its method expects.
 */
package app.dispatch

import ads.Component
import ads.ComponentListener
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.SystemClock
import android.os.Trace
import android.view.Surface
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.ImageReaderProxy
import androidx.camera.core.impl.utils.futures.AsyncFunction
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.location.altitude.impl.proto.S2TileProto
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import callback.SurfaceCallback
import callbacks.ChainedCallback
import cameraimpl.CaptureRequestTarget
import camerax.Holder
import camerax.Owner
import camerax.PreviewSurfaceRequest
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.slider.Slider
import com.google.common.util.concurrent.ListenableFuture
import components.DependencyFactory
import components.TraceSource
import core.CameraHost
import core.CaptureCompleterCallback
import app.core3.SharedHolder
import coroutines.ListenerRegistration
import crashshield.CrashShield
import app.dialogs.RadiusInputDialog
import errors.ServerException
import errors.ThrottledException
import executors.Executors
import files.FileListener
import format.LabelFormatterHolder
import futures.FutureListener
import futures.FutureResults
import futures.FutureSequence
import futures.ImmediateResult
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import app.lifecycle2.AppLifecycleTracker
import log.Logs
import persistence.EventAttr
import persistence.EventRecord
import persistence.EventStore
import persistence.GuardedSection
import app.photo.preview.LoadPreviewPhotoCoroutine
import preview.AppIdTask
import preview.TexturePreview
import priority.BatchType
import provider.CameraInitListener
import provider.CameraProvider
import query.DatabaseFunction
import app.core4.TaggedHolder
import reasons.PayloadType
import remoteconfig.FetchMetadata
import remoteconfig.RealtimeClient
import app.lifecycle2.SettingsStore
import results.ResultCallback
import scheduling.EventManager
import sdk.SdkConfig
import sdk.UserSettings
import settings.AppSettings
import startup.OwnerRunnable
import tracking.AutoLogStarter
import transport.QueryParams
import app.location.DistanceUnit
import version.ContextProvider
import versions.DeviceInfo
import worker.SlaveCallback
import worker.SlaveHolder
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.atomic.AtomicReference

/**
 * primary and secondary are untyped and cast on every call, so building an instance with objects
 * that do not match the method later invoked throws ClassCastException; methods that never read
 * kind use one fixed layout.
 */
class DispatchTask(
	val primary: Any?,
	val kind: Int,
	val secondary: Any?
) : TileLookup, CallbackToFutureAdapter.Resolver<Any?>, AsyncFunction<Any?, Any?>, FileListener, DatabaseFunction,
	ImageReaderProxy.OnImageAvailableListener, GuardedSection, DependencyFactory, Continuation<Any?, Any?>,
	LabelFormatterHolder, Component, ResultCallback {

	/**
	 * Success stores status -1 and the fetch time; a failed task with an exception is recorded as
	 * throttled or as a plain failure, and a failed task with no exception records nothing. The
	 * same task is returned so then() can pass it on.
	 */
	private fun onFetchComplete(task: Task<Any?>): Any {
		val fetchHandler = primary as SettingsStore
		val fetchTime = secondary as Date
		if (task.isSuccessful) {
			val metadata = fetchHandler.metadata
			// The status and time edits are made while holding metadata.lock, and apply() writes
			// the preferences asynchronously.
			synchronized(metadata.lock) {
				metadata.preferences.edit()
					.putInt("last_fetch_status", -1)
					.putLong("last_fetch_time_in_millis", fetchTime.time)
					.apply()
			}
		} else {
			val e = task.exception
			if (e != null) {
				val metadata = fetchHandler.metadata
				if (e is ThrottledException) {
					metadata.recordThrottled()
				} else {
					metadata.recordFailure()
				}
			}
		}
		return task
	}

	override fun formatValue(value: Float): String {
		val dialog = primary as RadiusInputDialog
		val slider = secondary as Slider
		val value = slider.value
		// The slider's current value and DistanceUnit.Meter go to the dialog units' toDistance,
		// and that result is formatted with the same units.
		val meters = dialog.getUnits().toDistance(value, DistanceUnit.Meter)
		return dialog.getUnits().formatDistance(meters, true)
	}

	/**
	 * Receives the resolved surfaces in the same order as the DeferrableSurface list held in
	 * secondary, so a null at index i identifies which surface closed.
	 */
	override fun apply(o: Any?): ListenableFuture<Any?> {
		val surfaces = o as List<*>
		val captureSession = primary
		Logs.debug("SyncCaptureSessionBase", "[$captureSession] getSurface...done")
		// The null check runs first. For [s0, null, s2], index 1 picks secondary[1] and the future
		// fails with SurfaceClosedException; an empty list fails with IllegalArgumentException;
		// anything else succeeds with the list itself.
		return if (surfaces.contains(null)) {
			val invalidSurfaceIndex = surfaces.indexOf(null)
			val deferrableSurface = (secondary as List<*>)[invalidSurfaceIndex] as DeferrableSurface
			ImmediateResult(1, DeferrableSurface.SurfaceClosedException("Surface closed", deferrableSurface))
		} else {
			if (surfaces.isEmpty()) {
				ImmediateResult(1, IllegalArgumentException("Unable to open capture session without surfaces"))
			} else {
				FutureResults.immediate(surfaces)
			}
		}
	}

	/**
	 * Scans the two parallel arrays linearly, so the first matching key wins when keys repeat; an
	 * absent key yields null.
	 */
	override fun findByKey(key: Long): S2TileProto? {
		val keys = primary as LongArray
		val configs = secondary as Array<S2TileProto>
		for (i in keys.indices) {
			if (keys[i] == key) {
				return configs[i]
			}
		}
		return null
	}

	/**
	 * Registers the one listener on both components, primary first.
	 */
	override fun addListener(listener: ComponentListener) {
		(primary as Component).addListener(listener)
		(secondary as Component).addListener(listener)
	}

	override fun openFragment(o: Any?) {
		val rememberedMarkers = o as Uri
		val dialog = primary as Fragment
		val markerData = secondary as CameraHost
		// requireNotNull throws IllegalArgumentException when the tracker has no instance, before
		// any flag is set or work is launched.
		val instance = requireNotNull(AppLifecycleTracker.instance)
		instance.photoLoadStarted = true
		// The flag is set before launching, and the coroutine runs in the fragment's
		// lifecycleScope, so it is cancelled when that lifecycle is destroyed.
		dialog.lifecycleScope.launch(block = LoadPreviewPhotoCoroutine(rememberedMarkers, markerData, null))
	}

	/**
	 * Kind 15 hands the result to fetchIfNeeded with a zero interval argument and the default
	 * configs; kind 14 records the fetch outcome and returns the task unchanged; any other kind
	 * runs one realtime connection attempt and always returns a completed task holding null.
	 */
	override fun then(result: Task<Any?>): Any? {
		return when (kind) {
			15 -> {
				val holderListener = primary as SettingsStore
				val defaultHostConfigs = secondary as HashMap<String?, Any?>
				holderListener.fetchIfNeeded(result, 0L, defaultHostConfigs)
			}

			14 -> {
				val remoteConfigHttpConnection = result
				onFetchComplete(remoteConfigHttpConnection)
				remoteConfigHttpConnection
			}

			else -> {
				val apiClient = primary as RealtimeClient
				val connectivity = secondary as Task<*>
				var lastConnection: HttpURLConnection? = null
				var status: Int? = null
				try {
					if (!connectivity.isSuccessful) {
						// Turning a failed connectivity task into IOException sends it to the log
						// in the catch and leaves status null for the finally block.
						throw IOException(connectivity.exception)
					}
					apiClient.setConnectionRunning(true)
					lastConnection = connectivity.result as HttpURLConnection
					val responseCode = lastConnection.responseCode
					status = responseCode
					// Only a 200 response resets retriesRemaining to 8, clears the backoff and
					// starts listening for auto refresh on that connection.
					if (responseCode == 200) {
						synchronized(apiClient) {
							apiClient.retriesRemaining = 8
						}
						apiClient.metadata.setBackoff(0, FetchMetadata.NO_BACKOFF_TIME)
						apiClient.startAutoRefresh(lastConnection).listen()
					}
				} catch (e: IOException) {
					android.util.Log.d(
						"FirebaseRemoteConfig",
						"Exception connecting to real-time RC backend. Retrying the connection...",
						e
					)
				} finally {
					// Runs on every path: the connection is closed and the running flag cleared
					// before deciding between error and reconnect.
					val currentConnection = lastConnection
					RealtimeClient.closeConnection(currentConnection)
					apiClient.setConnectionRunning(false)
					// A missing status counts as a failed connection, like a retryable one
					val connectionFailed = status == null || RealtimeClient.isRetryable(status)
					// For example, a null status updates the backoff and then reconnects; a 403
					// that isRetryable rejects reports a ServerException with the parsed error
					// body and does not reconnect; a 200 that isRetryable rejects reconnects
					// without an error.
					if (connectionFailed) {
						apiClient.updateBackoff(Date(System.currentTimeMillis()))
					}

					if (!connectionFailed && status != 200) {
						var message = String.format(
							"Unable to connect to the server. Try again in a few minutes." + " HTTP status code: %d",
							status
						)
						if (status == 403) {
							message = RealtimeClient.parseErrorMessage(currentConnection?.errorStream)
						}
						// status is non-null here because a null status makes connectionFailed
						// true.
						apiClient.reportError(ServerException(status!!, 0, message))
					} else {
						apiClient.scheduleReconnect()
					}
				}
				Tasks.forResult(null)
			}
		}
	}

	/**
	 * Kind 6 deletes the listed event ids; any other kind records a dropped count for each map
	 * entry.
	 */
	override fun executeDeletes(): Any? {
		return when (kind) {
			6 -> {
				val dbHost = (primary as EventManager).eventStore as EventStore
				val indexesToDelete = secondary as Iterable<*>
				// An empty id collection issues no statement at all.
				if (indexesToDelete.iterator().hasNext()) {
					val str = "DELETE FROM events WHERE _id in ".plus(EventStore.toIdList(indexesToDelete))
					dbHost.openDatabase().compileStatement(str).execute()
					null
				} else null
			}

			else -> {
				val repositoryContext = primary as EventManager
				// Each key is used as the drop reason's string and each Int count is widened to
				// Long.
				for ((key, value) in secondary as Map<*, *>) {
					(repositoryContext.metricsStore as EventStore).recordDropped(
						(value as Int).toLong(),
						PayloadType.INVALID_PAYLOD,
						key as String
					)
				}
				null
			}
		}
	}

	/**
	 * The callback and file are set before onReady runs, so the runnable sees both; a null onReady
	 * is skipped.
	 */
	override fun onFileReady(file: File) {
		(primary as SlaveHolder).callback = secondary as SlaveCallback
		primary.file = file
		(primary as SlaveHolder).onReady?.run()
	}

	/**
	 * Kind 12 builds DeviceInfo from the name in primary and a value extracted from the holder's
	 * Context; any other kind creates the dependency inside a trace section named by primary.
	 */
	override fun createTraced(holder: SharedHolder): Any? {
		return when (kind) {
			12 -> {
				val cls = primary as String
				val dependentModule = secondary as ContextProvider

				DeviceInfo(cls, dependentModule.extract(holder.getDependency(Context::class.java)))
			}

			else -> {
				val cls = primary as String
				val traceableModule = secondary as TraceSource
				try {
					Trace.beginSection(cls)
					traceableModule.factory.createTraced(holder)
				} finally {
					Trace.endSection()
				}
			}
		}
	}

	override fun onImageAvailable(imageReader: ImageReaderProxy) {
		// The reader passed in is not forwarded; primary is handed to the listener in secondary
		// instead, cast to Holder for kind 9 and to TaggedHolder otherwise.
		when (kind) {
			9 -> {
				val all = primary as Holder
				(secondary as ImageReaderProxy.OnImageAvailableListener).onImageAvailable(all)
			}

			else -> {
				val listener = primary as TaggedHolder
				(secondary as ImageReaderProxy.OnImageAvailableListener).onImageAvailable(listener)
			}
		}
	}

	/**
	 * Each stage is skipped when CrashShield marks its class as crashing, and any Throwable is
	 * reported to CrashShield instead of propagating. Starting needs both a non-null settings
	 * object with app events enabled and the user setting for auto logging.
	 */
	fun startAutoLogging() {
		val appId = secondary as String
		if (!CrashShield.isObjectCrashing(AutoLogStarter::class.java)) {
			try {
				val settings = primary as AppSettings?
				var autoLogEnabled = false
				val appEventsEnabled = settings != null && settings.appEventsEnabled
				if (!CrashShield.isObjectCrashing(UserSettings::class.java)) {
					try {
						UserSettings.ensureInitialized()
						autoLogEnabled = UserSettings.autoLogAppEvents.isEnabled()
					} catch (e: Throwable) {
						CrashShield.handleThrowable(e, UserSettings::class.java)
					}
				}
				if (appEventsEnabled && autoLogEnabled) {
					val starter = AutoLogStarter
					if (CrashShield.isObjectCrashing(starter)) {
						return
					}
					try {
						// Runs only once per process
						if (AutoLogStarter.started) {
							return
						}
						AutoLogStarter.started = true
						// The started flag is set before queuing the task, so a second call
						// returns early even if the queued task has not yet run.
						SdkConfig.getExecutor().execute(AppIdTask(15, appId))
					} catch (e: Throwable) {
						CrashShield.handleThrowable(e, starter)
					}
				}
			} catch (e: Throwable) {
				CrashShield.handleThrowable(e, AutoLogStarter::class.java)
			}
		}
	}

	/**
	 * Every branch wires the completer to some asynchronous source and returns a tag object that
	 * CallbackToFutureAdapter uses to describe the future.
	 */
	override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
		when (kind) {
			1 -> {
				val captureCallback = CaptureCompleterCallback(completer, 0)
				(secondary as CaptureRequestTarget).addCallback(captureCallback)
				return "submitStillCapture"
			}

			21 -> {
				val cameraProvider = primary as CameraProvider
				// The chain starts from an already completed null result, runs CameraInitListener
				// on the main thread, and its outcome is forwarded to the completer through
				// ChainedCallback.
				synchronized(cameraProvider.lock) {
					val owner = secondary as Owner
					val chain = FutureSequence.from(ImmediateResult.NULL_RESULT)
					val futureChain = FutureResults.transformAsync(chain, CameraInitListener(0, owner), Executors.mainThread())
					futureChain.addListener(
						FutureListener(
							futureChain,
							0,
							ChainedCallback(completer, 2, owner)
						), Executors.mainThread()
					)
					return "ProcessCameraProvider-initializeCameraX"
				}
			}

			8 -> {
				val owner = primary as Owner
				val executor = owner.executor
				val context = secondary as Context

				// The time is read when attaching, not when the runnable later runs on the owner's
				// executor.
				val elapsedRealtime = SystemClock.elapsedRealtime()

				executor.execute(
					OwnerRunnable(
						owner,
						context,
						executor,
						completer,
						elapsedRealtime,
						1
					)
				)

				return "CameraX initInternal"
			}

			3 -> {
				val future = primary as Deferred<*>

				val callback = ListenerRegistration(
					completer,
					1,
					future
				)

				future.invokeOnCompletion(callback)

				// Unlike the other branches, the tag comes from secondary.
				return secondary
			}

			10 -> {
				val surfaceRequest = primary as PreviewSurfaceRequest
				(secondary as AtomicReference<CallbackToFutureAdapter.Completer<Any?>>).set(completer)
				return StringBuilder().apply {
					append("SurfaceRequest-surface-recreation(")
					append(surfaceRequest.hashCode())
					append(")")
				}.toString()
			}

			else -> {
				val counter = primary as TexturePreview
				Logs.debug("TextureViewImpl", "Surface set on Preview.")
				val surfaceRequest = counter.surfaceRequest
				val mainExecutor = Executors.mainThread()
				val callback = SurfaceCallback(2, completer)
				val listener = secondary as Surface
				// The surface is provided on the main executor, and the callback built with the
				// completer receives the result.
				surfaceRequest.provideSurface(listener, mainExecutor, callback)

				return StringBuilder().run {
					append("provideSurface[request=")
					append(counter.surfaceRequest)
					append(" surface=")
					append(listener)
					append("]")

					toString()
				}
			}
		}
	}

	/**
	 * Fills one batch: up to loadBatchSize events of the query's priority, then the remaining
	 * space from the other priorities in BatchType order, then attaches each event's stored
	 * metadata.
	 */
	override fun applyToDatabase(o: Any?): Any {
		val database = o as SQLiteDatabase
		val eventStore = primary as EventStore
		val queryLimits = eventStore.eventConfig

		val limit = queryLimits.loadBatchSize
		val eventsQuery = secondary as QueryParams

		val events = eventStore.loadEvents(database, eventsQuery, limit)

		// Fill the remaining batch space with events of the other priorities
		for (type in BatchType.values()) {
			if (type != eventsQuery.priority) {
				// For example, with a batch size of 100 and 70 events loaded, the next priority
				// may add up to 30; once 100 are held, the loop stops.
				val leftEvents = queryLimits.loadBatchSize - events.size
				if (leftEvents <= 0) {
					break
				}
				events.addAll(eventStore.loadEvents(database, eventsQuery.withPriority(type), leftEvents))
			}
		}
		val eventsAttrs: MutableMap<Long, MutableSet<EventAttr>> = HashMap()
		// Builds a clause such as event_id IN (4,7,9) covering every loaded event.
		val eventAttrsQuery = StringBuilder("event_id IN (")

		for (i in events.indices) {
			eventAttrsQuery.append(events[i].id)
			if (i < events.size - 1) {
				eventAttrsQuery.append(',')
			}
		}
		eventAttrsQuery.append(')')

		database.query(
			"event_metadata",
			arrayOf("event_id", "name", "value"),
			eventAttrsQuery.toString(),
			null,
			null,
			null,
			null
		).apply {
			// The cursor is closed in finally even if reading a row throws.
			try {
				while (moveToNext()) {
					val eventId = getLong(0)
					var attrs = eventsAttrs[eventId]
					if (attrs == null) {
						attrs = HashSet()
						eventsAttrs[eventId] = attrs
					}
					val attrName = getString(1)
					val attrValue = getString(2)
					attrs.add(EventAttr(attrName, attrValue))
				}
			} finally {
				close()
			}
		}

		// A list iterator lets each event be replaced in place, keeping batch order; events
		// without metadata stay as loaded.
		val eventsIterator = events.listIterator()

		while (eventsIterator.hasNext()) {
			val eventRecord = eventsIterator.next()
			if (!eventsAttrs.containsKey(eventRecord.id)) continue
			val builder = eventRecord.event.toBuilder()
			for (attr in eventsAttrs[eventRecord.id]!!) {
				builder.addMetadata(attr.name, attr.value)
			}
			val event = builder.build()
			eventsIterator.set(EventRecord(eventRecord.id, eventRecord.transportContext, event))

		}

		return events
	}

}

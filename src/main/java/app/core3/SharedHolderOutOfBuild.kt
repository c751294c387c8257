/*
 * One class plays many unrelated roles, and the kind number set by each constructor decides what
 * the five untyped slots, primary to quinary, hold. Every method casts those slots to the types
 * its own role expects, so calling a method on a holder built for another role fails with a cast
 * or null error. For the camera repository (kind 5), primary is the lock, secondary maps camera
 * keys to cameras, quaternary maps owner observers to their key sets, and quinary is the stack of
 * active owners. Each repository method synchronizes on primary and calls the others under that
 * lock. For a capture node, primary holds the pending stage ids and secondary holds the request in
 * flight, so submitCaptureRequest must come before that request's frames reach onImageAvailable.
 * Remote requests chain through onSuccess, where one answer creates kind 8 holders for the next
 * step.
 */
package app.core3

// The parts of SharedHolder that are not in the build: copies of library internals (CameraX
// metering sessions, lifecycle cameras and capture nodes, ads NativeAd, FontRequest, Firebase
// component containers, ViewModelLazy, an HTTP request builder, Wear remote activities, motion
// shared values), which callers take from the real libraries, and kind 13 (account link, unlink
// and logout), which nothing calls. Kind 12, the text-on-photo preview container, is built
// (SharedHolder.kt).

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.SurfaceTexture
import android.os.Build
import android.os.IBinder
import android.os.RemoteException
import android.util.Base64
import android.util.Size
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.accounts.LinkedAccount
import app.adclient.InterfaceProxy
import app.adclient.MuteReasonInterface
import app.adlog.AdLog
import app.auth.AuthBridge
import app.callbacks.CallbackRegistry
import app.callbacks.RequestCodeOffset
import app.camera.BundleUtils
import app.camera.CaptureError
import app.camera.DynamicRangeSpec
import app.camera.FixedSurface
import app.camera.GuardedImageReader
import app.camera.ImageFrame
import app.cameracontrol.PreviewCameraManager
import app.cameras.CameraBindException
import app.cameras.CameraGroup
import app.characteristics.CameraCharacteristicsView
import app.checks.Conditions
import app.compat.Colors
import app.completion.ResultCompleter
import app.components.ComponentSpec
import app.components.ContinuationHolder
import app.components.DeferredValue
import app.components.DependencyKey
import app.components.RestrictedEventPublisher
import app.coordination.CameraCoordinator
import app.events.EventPublisher
import app.executors.ExecutorSupplier
import app.failurelisteners.FailureForwarder
import app.failures.IllegalStateFailure
import app.futures.FutureListener
import app.futures.FutureUtils
import app.graph.ApiCallback
import app.graph.ApiRequest
import app.graph.HttpVerb
import app.graph.ProfileStore
import app.graph.TokenManager
import app.http.RequestPayload
import app.http.RequestUrl
import app.httprules.MethodRules
import app.identity.AccountKeys
import app.imagetargets.ViewTarget
import app.imaging.ImageLoader
import rpc.ParcelText
import app.lifecycle.CameraKey
import app.lifecycle.LifecycleBoundCamera
import app.lifecycle.OwnerObserver
import app.listeners.ValueChangeListener
import app.logging.Logger
import app.login.LoginCallbackEntry
import app.login.LoginController
import app.login.LoginResultCallback
import app.loginstate.LoginViewState
import app.media.MediaContent
import app.motion.SharedValueTrigger
import app.nativeads.NativeAdProxy
import app.nativeads.NativeImage
import app.nativeads.NativeImageInterface
import app.nativeads.NativeImageProxy
import app.nativeads.ParcelHelpers
import app.nodes.ConnectedNode
import app.nodes.NodeClient
import app.permissions.PermissionHolder
import app.permissions.PermissionState
import app.pipeline.CaptureEdges
import app.pipeline.ProcessingRequest
import app.preview.FileSource
import app.preview.LiveCameraSource
import app.preview.PlaceholderSource
import app.previewview.CameraPreviewView
import app.previewview.PreviewScale
import app.provider.ProviderHelper
import app.quirks.MuteReason
import app.quirks.SizeQuirkFilter
import app.receivers.ResultForwarder
import app.reflect.ClassNames
import app.remote.RemoteRequest
import app.requestchecks.RequestChecks
import app.runnables.CallbackRunnable
import app.runtime.TaskRunnable
import app.screens.BaseFragment
import app.screens.ResultLauncher
import app.session.DeferredSurface
import app.session.HeaderBuilder
import app.session.SessionConfigBuilder
import app.session.SessionSpec
import app.session.SurfaceOutputConfig
import app.tasks.SuccessListener
import app.threads.ResultContract
import app.threads.ThreadChecks
import app.tokens.TokenStore
import app.viewmodel.ModelExtras
import com.google.android.gms.internal.measurement.R1_2
import java.io.File
import java.util.ArrayDeque
import java.util.Collections
import java.util.Objects
import java.util.concurrent.Executor
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SharedHolder : ContinuationHolder, SuccessListener, ParcelText {

	/**
	 * Fixed at construction. onSuccess branches on 7 and 8, and toString formats only kind 2;
	 * other roles are told apart only by which methods callers use.
	 */
	val kind: Int

	/**
	 * Untyped slot whose meaning depends on kind. For the camera repository it is the lock object,
	 * and those methods dereference it with !!, so it must be set before any of them runs.
	 */
	var primary: Any? = null

	var secondary: Any? = null

	var tertiary: Any? = null

	var quaternary: Any? = null

	var quinary: Any? = null

	/**
	 * Sets up roles that need only empty containers. Kind 4 returns at once and leaves every slot
	 * null.
	 */
	constructor(kind: Int) {
		this.kind = kind
		when (kind) {
			4 -> return
			5 -> {
				// Lock object for all the camera repository methods.
				primary = Any()
				// Maps each CameraKey (owner plus camera id) to its camera.
				secondary = HashMap<Any?, Any?>()
				// Maps each owner's observer to the set of camera keys registered for that owner.
				quaternary = HashMap<Any?, Any?>()
				// Stack of lifecycle owners; the owner on top is the active one.
				quinary = ArrayDeque<Any?>()
			}
			11 -> {
				// Request builder defaults: method GET with no body. tertiary holds tags by class
				// and quaternary holds the headers.
				secondary = "GET"
				tertiary = LinkedHashMap<Any?, Any?>()
				quaternary = HeaderBuilder()
			}
			else -> {
				// Capture node: pending stage ids go in primary, and no request is in flight yet.
				primary = HashSet<Any?>()
				secondary = null
			}
		}
	}

	/**
	 * Reads the ad's image list, mute reasons and main image through binder transactions 3, 23 and
	 * 5. Each read sits in its own try block, so a RemoteException only logs and leaves that part
	 * empty while the later reads still run.
	 */
	constructor(adapter: NativeAdProxy) {
		this.kind = 1
		// secondary collects the images, tertiary the mute reasons, and quaternary the main image,
		// which stays null when it is absent or its read failed.
		secondary = ArrayList<Any?>()
		quinary = R1_2(11)
		tertiary = ArrayList<Any?>()
		primary = adapter
		var mainImage: NativeImage? = null
		try {
			val parcel = adapter.transact(adapter.obtainData(), 3)
			val list = parcel.readArrayList(ParcelHelpers.CLASS_LOADER)
			// The parcel is recycled as soon as its list is read, before the items are wrapped.
			parcel.recycle()
			if (list != null) {
				for (item in list) {
					val image: NativeImageInterface?
					if (item is IBinder) {
						// Uses the local object when this binder's interface is implemented
						// in-process, otherwise a proxy that forwards calls over the binder. Items
						// that are not binders are skipped.
						val iface = item.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdImage")
						image = if (iface is NativeImageInterface) iface else NativeImageProxy(item)
					} else {
						image = null
					}
					if (image != null) {
						(secondary as ArrayList<Any?>).add(NativeImage(image))
					}
				}
			}
		} catch (e: RemoteException) {
			AdLog.error("", e)
		}
		try {
			val proxy = primary as NativeAdProxy
			val parcel = proxy.transact(proxy.obtainData(), 23)
			val list = parcel.readArrayList(ParcelHelpers.CLASS_LOADER)
			parcel.recycle()
			if (list != null) {
				for (item in list) {
					val reason: MuteReasonInterface?
					if (item is IBinder) {
						// Same local-or-proxy choice as for the images, using the mute-reason
						// interface descriptor.
						val iface = item.queryLocalInterface("com.google.android.gms.ads.internal.client.IMuteThisAdReason")
						reason = if (iface is MuteReasonInterface) {
							iface
						} else {
							InterfaceProxy(item, "com.google.android.gms.ads.internal.client.IMuteThisAdReason", 0)
						}
					} else {
						reason = null
					}
					if (reason != null) {
						(tertiary as ArrayList<Any?>).add(MuteReason(reason))
					}
				}
			}
		} catch (e: RemoteException) {
			AdLog.error("", e)
		}
		try {
			val proxy = primary as NativeAdProxy
			val parcel = proxy.transact(proxy.obtainData(), 5)
			val binder = parcel.readStrongBinder()
			val image: NativeImageInterface?
			if (binder == null) {
				image = null
			} else {
				val iface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdImage")
				image = if (iface is NativeImageInterface) iface else NativeImageProxy(binder)
			}
			parcel.recycle()
			if (image != null) {
				mainImage = NativeImage(image)
			}
		} catch (e: RemoteException) {
			AdLog.error("", e)
		}
		quaternary = mainImage
		try {
			if ((primary as NativeAdProxy).mediaContent() != null) {
				MediaContent((primary as NativeAdProxy).mediaContent())
			}
		} catch (e: RemoteException) {
			AdLog.error("", e)
		}
	}

	/**
	 * Picks the metering surface size from the camera's output sizes. On one device model, when
	 * the quirk is present, sizes below MINIMUM_SIZE are dropped first. The sizes are then sorted
	 * and chosen by area against the preview area, capped at 307200, and finally the session is
	 * built.
	 */
	constructor(characteristics: CameraCharacteristicsView, display: DisplayInfo, listener: MeteringStateListener) {
		this.kind = 0
		val quirkFilter = SizeQuirkFilter()
		quaternary = MeteringConfig()
		tertiary = listener
		// Null when the characteristics report no sizes for this format; the size then falls back
		// to 0x0.
		var sizes: Array<Size>? = characteristics.streamConfigs().outputSizes(34)
		val size: Size
		if (sizes != null) {
			// Brand and model are compared ignoring case, and only this single brand and model
			// pair is filtered.
			if (quirkFilter.quirk != null && "Huawei".equals(Build.BRAND, ignoreCase = true) && "mha-l29".equals(Build.MODEL, ignoreCase = true)) {
				val filtered = ArrayList<Size>()
				for (candidate in sizes) {
					if (SizeQuirkFilter.AREA_COMPARATOR.compare(candidate, SizeQuirkFilter.MINIMUM_SIZE) >= 0) {
						filtered.add(candidate)
					}
				}
				sizes = filtered.toTypedArray()
			}
			// sorting the list view also sorts the backing array
			val list = sizes.asList()
			Collections.sort(list, SizeComparator(0))
			val previewSize = display.previewSize()
			// The Long multiplication keeps large areas from overflowing Int. Example: a 1920x1080
			// preview gives 2073600, so maxArea becomes 307200; a 320x240 preview gives 76800,
			// which is used as is.
			val maxArea = Math.min(previewSize.width.toLong() * previewSize.height, 307200L)
			// an exact area match, else the last smaller size seen, else the first sorted size
			var smaller: Size? = null
			var picked: Size? = null
			// Example, assuming the sort ascends by area, with maxArea 307200. Areas 76800, 230400
			// and 921600 keep 230400 as smaller, reach 921600, and pick 230400. An area of exactly
			// 307200 is picked at once. If the first area is already larger, picked stays null and
			// list[0] is used.
			for (candidate in sizes) {
				val area = candidate.width.toLong() * candidate.height
				if (area == maxArea) {
					picked = candidate
					break
				}
				if (area <= maxArea) {
					smaller = candidate
					continue
				}
				if (smaller != null) {
					picked = smaller
				}
				break
			}
			size = picked ?: list[0]
		} else {
			Logger.warn("MeteringRepeating", "Can not get output size list.")
			// A 0x0 size still reaches createMeteringSession, which sets it as the texture's
			// buffer size.
			size = Size(0, 0)
		}
		quinary = size
		Logger.debug("MeteringRepeating", "MeteringSession SurfaceTexture size: $size")
		// Must run last, because createMeteringSession reads quaternary and quinary and sets
		// primary.
		secondary = createMeteringSession()
	}

	/**
	 * Remote-request step holder with crossed slots: first goes to secondary, second to
	 * quaternary, third to quinary, and fourth to tertiary. onSuccess reads the values back by
	 * slot, so callers must keep this order.
	 */
	constructor(owner: RemoteRequest, first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
		this.kind = kind
		primary = owner
		secondary = first
		quaternary = second
		quinary = third
		tertiary = fourth
	}

	/**
	 * primary keeps the layout; the two lists start empty.
	 */
	constructor(layout: MotionLayout) {
		this.kind = 14
		secondary = ArrayList<Any?>()
		tertiary = ArrayList<Any?>()
		primary = layout
	}

	/**
	 * Sorts each declared dependency into a set by injection and type. Injection 0 goes to direct,
	 * or to directSets when the type is 2. Injection 2 goes to deferred. Any other injection goes
	 * to providers, or to providerSets when the type is 2. The getters below throw for keys
	 * outside the matching set and otherwise forward to the container.
	 */
	constructor(spec: ComponentSpec, container: ContinuationHolder) {
		this.kind = 10
		val direct = HashSet<DependencyKey>()
		val providers = HashSet<DependencyKey>()
		val deferred = HashSet<DependencyKey>()
		val directSets = HashSet<DependencyKey>()
		val providerSets = HashSet<DependencyKey>()
		for (dependency in spec.dependencies) {
			val injection = dependency.injection
			val type = dependency.type
			val key = dependency.key
			if (injection == 0) {
				if (type == 2) {
					directSets.add(key)
					continue
				}
				direct.add(key)
				continue
			}
			if (injection == 2) {
				deferred.add(key)
				continue
			}
			if (type == 2) {
				providerSets.add(key)
				continue
			}
			providers.add(key)
		}
		// A component that publishes events may request EventPublisher, which getDependency then
		// swaps for a restricted one.
		if (!spec.publishedEvents.isEmpty()) {
			direct.add(DependencyKey.of(EventPublisher::class.java))
		}
		// Wrapped read-only, so the allowed sets cannot change after construction.
		primary = Collections.unmodifiableSet(direct)
		secondary = Collections.unmodifiableSet(providers)
		quaternary = Collections.unmodifiableSet(deferred)
		quinary = Collections.unmodifiableSet(directSets)
		Collections.unmodifiableSet(providerSets)
		// The container that every allowed request is forwarded to.
		tertiary = container
	}

	constructor(authority: String, packageName: String, query: String?, certificates: List<List<ByteArray?>>) {
		this.kind = 2
		primary = authority
		secondary = packageName
		quaternary = query
		quinary = certificates
		// Joins the three values with hyphens. Example: authority a, package p and query q give
		// "a-p-q"; a null query appears as the text null.
		tertiary = "$authority-$packageName-$query"
	}

	/**
	 * Stores only the producers. The value getter calls them on first read and caches the model in
	 * tertiary.
	 */
	constructor(
		modelClass: KClass<*>,
		storeProducer: () -> ViewModelStore,
		factoryProducer: () -> ViewModelProvider.Factory,
		extrasProducer: () -> ModelExtras
	) {
		this.kind = 6
		primary = modelClass
		secondary = storeProducer
		quaternary = factoryProducer
		quinary = extrasProducer
	}

	/**
	 * Creates the shared LoginController if there is none yet. It then registers the fragment's
	 * result launcher with a callback bound to that controller, and records a login entry under
	 * the login request code in the callback registry.
	 */
	constructor(fragment: BaseFragment) {
		this.kind = 13
		primary = AuthBridge(6)
		secondary = LoginViewState(0)
		val lock = LoginController.lock
		if (LoginController.instance == null) {
			synchronized(lock) {
				LoginController.instance = LoginController()
			}
		}
		val controller = LoginController.instance
			?: throw UninitializedPropertyAccessException("lateinit property instance has not been initialized")
		quaternary = controller
		val callbacks = CallbackRegistry()
		val resultCallback = LoginResultCallback(controller, callbacks, null)
		tertiary = fragment.registerForResult(ResultContract(10), resultCallback) as ResultLauncher
		val bridge = AuthBridge(8, this)
		val requestCode = RequestCodeOffset.Login.toRequestCode()
		val entry = LoginCallbackEntry(controller, bridge)
		callbacks.callbacks.put(requestCode, entry)
	}

	constructor(empty: Boolean) {
		this.kind = 11
	}

	companion object {

		/**
		 * Fetches the current token's "me" entry with the fields email and id, on the IO
		 * dispatcher. An error response throws IllegalStateException carrying the error's
		 * exception, or else its message, or else "Fetch error". A response without JSON gives a
		 * null id and so an IllegalArgumentException. Returns the email, or null when there is no
		 * email key, paired with the id.
		 */
		@JvmStatic
		suspend fun fetchUserIds(holder: SharedHolder): Pair<String?, String> {
			val token = TokenStore.current()
			val callback = ApiCallback(0)
			val request = ApiRequest(token, "me", null, null, callback)
			request.parameters = BundleUtils.bundleOf(Pair("fields", "email,id"))
			val response = withContext(Dispatchers.IO) { request.executeAndWait() }
			if (response.error != null) {
				val failure = response.error?.exception
					?: IllegalStateException(response.error?.errorMessage() ?: "Fetch error")
				throw IllegalStateException(failure.toString())
			}
			var json = response.json
			val id = json?.getString("id")
			if (id == null) {
				throw IllegalArgumentException("Id is null")
			}
			var email: String? = null
			if (json != null) {
				// Without an email key the JSON is dropped, so getString("email") is never called
				// and email stays null.
				if (!json.has("email")) {
					json = null
				}
				if (json != null) {
					email = json.getString("email")
				}
			}
			return Pair(email, id)
		}

		/**
		 * Registers a new listener on the layout's shared values under the trigger's id; each call
		 * adds another listener.
		 */
		@JvmStatic
		fun registerSharedValueListener(trigger: SharedValueTrigger) {
			val sharedValues = ConstraintLayout.getSharedValues()
			val key = trigger.sharedValueId
			val listener = ValueChangeListener(5)
			sharedValues.addListener(key, listener)
		}
	}

	/**
	 * Files the camera under its owner and camera id. An owner's first camera creates an
	 * OwnerObserver, stores the new key set under it, and registers the observer on the owner's
	 * lifecycle. Later cameras of that owner join the existing set.
	 */
	fun addLifecycleCamera(camera: LifecycleBoundCamera) {
		synchronized(primary!!) {
			val owner = camera.getLifecycleOwner()
			val cameraId = camera.cameraGroup.cameraId
			val key = CameraKey(owner, cameraId)
			val existing = findLifecycleCameraKey(owner)
			val set: MutableSet<CameraKey> = if (existing != null) {
				(quaternary as HashMap<OwnerObserver?, MutableSet<CameraKey>>).get(existing)!!
			} else {
				HashSet()
			}
			// An existing set is changed in place, so the map needs no second put for it.
			set.add(key)
			(secondary as HashMap<CameraKey, LifecycleBoundCamera>)[key] = camera
			if (existing == null) {
				val observer = OwnerObserver(owner, this)
				(quaternary as HashMap<OwnerObserver?, MutableSet<CameraKey>>)[observer] = set
				owner.lifecycle.addObserver(observer)
			}
		}
	}

	/**
	 * Acts only on the request in flight whose callback is not aborted. Either way the callback is
	 * marked failed and its future fails with the error. Example: with remainingRetries 1 the
	 * count drops to 0 and the request is requeued; the next failure has no retries left and posts
	 * the error to the request's executor.
	 */
	fun onCaptureFailed(error: CaptureError) {
		ThreadChecks.checkMainThread()
		val request = secondary as ProcessingRequest?
		if (request != null) {
			val callback = request.callback
			ThreadChecks.checkMainThread()
			if (!callback.aborted) {
				val takePicture = callback.request
				ThreadChecks.checkMainThread()
				val remaining = takePicture.remainingRetries
				val retry: Boolean
				if (remaining > 0) {
					retry = true
					takePicture.remainingRetries = remaining - 1
				} else {
					retry = false
				}
				if (!retry) {
					ThreadChecks.checkMainThread()
					val task = CallbackRunnable(takePicture, 21, error)
					takePicture.executor.execute(task)
				}
				callback.markFailed()
				callback.completer.setException(error)
				if (retry) {
					val queue = callback.retryQueue
					ThreadChecks.checkMainThread()
					Logger.debug("TakePictureManager", "Add a new request for retrying.")
					// addFirst puts the retry ahead of the requests already waiting, and issueNext
					// starts it.
					queue.pending.addFirst(takePicture)
					queue.issueNext()
				}
			}
		}
	}

	/**
	 * Only an owner that has a camera with use cases becomes active. An empty stack simply takes
	 * the owner. Otherwise, unless the coordinator is in mode 2, the previous top's cameras are
	 * unbound and the owner moves to the top; in mode 2 the stack is left unchanged. In every case
	 * the owner's cameras then resume.
	 */
	fun setActiveLifecycle(owner: LifecycleOwner) {
		synchronized(primary!!) {
			if (hasActiveUseCases(owner)) {
				val stack = quinary as ArrayDeque<LifecycleOwner>
				if (stack.isEmpty()) {
					stack.push(owner)
				} else {
					val coordinator = tertiary as CameraCoordinator?
					if (coordinator == null || coordinator.operatingMode != 2) {
						val top = stack.peek()
						if (owner != top) {
							unbindLifecycleCameras(top)
							// Removing before pushing keeps each owner only once in the stack.
							stack.remove(owner)
							stack.push(owner)
						}
					}
				}
				resumeLifecycleCameras(owner)
				return
			}
		}
	}

	/**
	 * Drops the owner from wherever it sits in the stack, unbinds its cameras, and resumes
	 * whichever owner is now on top.
	 */
	fun removeLifecycleFromStack(owner: LifecycleOwner) {
		synchronized(primary!!) {
			(quinary as ArrayDeque<LifecycleOwner>).remove(owner)
			unbindLifecycleCameras(owner)
			if (!(quinary as ArrayDeque<LifecycleOwner>).isEmpty()) {
				resumeLifecycleCameras((quinary as ArrayDeque<LifecycleOwner>).peek())
			}
		}
	}

	fun getDependencySet(c: Class<*>): Set<Any?> {
		return getRequiredDependencySet(DependencyKey.of(c))
	}

	/**
	 * Unbinds every camera registered for the owner; an owner with no entry is a no-op.
	 */
	fun unbindLifecycleCameras(owner: LifecycleOwner) {
		synchronized(primary!!) {
			val existing = findLifecycleCameraKey(owner)
			if (existing != null) {
				for (key in (quaternary as HashMap<OwnerObserver?, Set<CameraKey>>).get(existing)!!) {
					val camera = (secondary as HashMap<CameraKey, LifecycleBoundCamera>).get(key)!!
					camera.unbind()
				}
				return
			}
		}
	}

	/**
	 * A null value removes the tag for that class. Any other value goes through type.cast, which
	 * throws ClassCastException for a value of another type, and is then stored under the class.
	 */
	fun putTypedValue(type: Class<*>, value: Any?) {
		if (value == null) {
			(tertiary as MutableMap<Any, Any?>).remove(type)
		} else {
			if ((tertiary as MutableMap<Any, Any?>).isEmpty()) {
				tertiary = LinkedHashMap<Any?, Any?>()
			}
			val map = tertiary as MutableMap<Any, Any>
			map.put(type, type.cast(value)!!)
		}
	}

	/**
	 * The owner must already be registered, because its key set is read with !!. Only cameras that
	 * have use cases are resumed.
	 */
	fun resumeLifecycleCameras(owner: LifecycleOwner) {
		synchronized(primary!!) {
			val existing = findLifecycleCameraKey(owner)
			for (key in (quaternary as HashMap<OwnerObserver?, Set<CameraKey>>).get(existing)!!) {
				val camera = (secondary as HashMap<CameraKey, LifecycleBoundCamera>).get(key)!!
				if (!camera.suspendedUseCases().isEmpty()) {
					camera.resume()
				}
			}
		}
	}

	/**
	 * Throws IllegalStateFailure for classes outside the direct set. For EventPublisher it returns
	 * a new RestrictedEventPublisher instead of the container's value, and the cast before that
	 * still requires the container to return an EventPublisher.
	 */
	override fun getDependency(c: Class<*>): Any? {
		val key = DependencyKey.of(c)
		if (!(primary as Set<Any>).contains(key)) {
			throw IllegalStateFailure("Attempting to request an undeclared dependency $c.")
		}
		val value = (tertiary as ContinuationHolder).getDependency(c)
		if (c != EventPublisher::class.java) {
			return value
		}
		value as EventPublisher
		return RestrictedEventPublisher()
	}

	override fun getRequiredDependency(key: DependencyKey): Any? {
		if (!(primary as Set<Any>).contains(key)) {
			throw IllegalStateFailure("Attempting to request an undeclared dependency $key.")
		}
		return (tertiary as ContinuationHolder).getRequiredDependency(key)
	}

	/**
	 * Checked against quinary, the directSets collected from injection 0 with type 2.
	 */
	override fun getRequiredDependencySet(key: DependencyKey): Set<Any?> {
		if (!(quinary as Set<Any>).contains(key)) {
			throw IllegalStateFailure("Attempting to request an undeclared dependency Set<$key>.")
		}
		return (tertiary as ContinuationHolder).getRequiredDependencySet(key)
	}

	/**
	 * Checked against secondary, the keys whose injection is neither 0 nor 2 and whose type is not
	 * 2.
	 */
	override fun getRequiredProvider(key: DependencyKey): ValueProvider {
		if (!(secondary as Set<Any>).contains(key)) {
			throw IllegalStateFailure("Attempting to request an undeclared dependency Provider<$key>.")
		}
		return (tertiary as ContinuationHolder).getRequiredProvider(key)
	}

	override fun getProviderForClass(c: Class<*>): ValueProvider {
		return getRequiredProvider(DependencyKey.of(c))
	}

	/**
	 * Checked against quaternary, the injection 2 keys of any type.
	 */
	override fun getRequiredDeferred(key: DependencyKey): DeferredValue {
		if (!(quaternary as Set<Any>).contains(key)) {
			throw IllegalStateFailure("Attempting to request an undeclared dependency Deferred<$key>.")
		}
		return (tertiary as ContinuationHolder).getRequiredDeferred(key)
	}

	/**
	 * On first read, builds the ViewModel from the three producers under the default key prefix
	 * followed by the class's qualified name, then caches it in tertiary for later reads. Local
	 * and anonymous classes have no qualified name and throw.
	 */
	override val value: Any?
		get() {
			var vm = tertiary as ViewModel?
			if (vm == null) {
				val store = (secondary as () -> ViewModelStore).invoke()
				val factory = (quaternary as () -> ViewModelProvider.Factory).invoke()
				val extras = (quinary as () -> ModelExtras).invoke()
				val provider = ProviderHelper(store, factory, extras)
				val modelClass = primary as KClass<*>
				val name = ClassNames.qualifiedName(modelClass)
					?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
				vm = provider.getViewModel(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:$name")
				tertiary = vm
			}
			return vm
		}

	/**
	 * Requires at least one use case. Stores the coordinator first, and unless it is in mode 2,
	 * rejects a second camera with use cases for the same owner. A CameraBindException becomes an
	 * IllegalArgumentException. An owner that is already at least STARTED becomes the active
	 * lifecycle at once.
	 */
	fun bindUseCases(camera: LifecycleBoundCamera, effects: List<Any?>, useCases: List<Any?>, coordinator: CameraCoordinator?) {
		synchronized(primary!!) {
			Conditions.requireTrue(!useCases.isEmpty())
			tertiary = coordinator
			val owner = camera.getLifecycleOwner()
			val key = findLifecycleCameraKey(owner)
			val set = (quaternary as HashMap<OwnerObserver?, Set<CameraKey>>)[key]
			val current = tertiary as CameraCoordinator?
			if (current == null || current.operatingMode != 2) {
				for (k in set!!) {
					val other = (secondary as HashMap<CameraKey, LifecycleBoundCamera>)[k]!!
					if (other != camera && !other.suspendedUseCases().isEmpty()) {
						throw IllegalArgumentException("Multiple LifecycleCameras with use cases are registered to the same LifecycleOwner.")
					}
				}
			}
			try {
				camera.cameraGroup.prepare()
				camera.cameraGroup.setEffects(effects)
				camera.attachUseCases(useCases)
			} catch (e: CameraBindException) {
				throw IllegalArgumentException(e.message)
			}
			if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
				setActiveLifecycle(owner)
			}
		}
	}

	/**
	 * Requires a url. Tags are copied into a read-only map, so later putTypedValue calls do not
	 * change a request that is already built; no tags give emptyMap().
	 */
	fun buildRequest(): HttpRequest {
		val url = primary as RequestUrl? ?: throw IllegalStateException("url == null")
		val method = secondary as String
		val headers = (quaternary as HeaderBuilder).build()
		val body = quinary as RequestPayload?
		val tags = tertiary as Map<Class<*>, Any>
		val map: Map<Class<*>, Any> = if (tags.isEmpty()) {
			emptyMap()
		} else {
			Collections.unmodifiableMap(LinkedHashMap(tags))
		}
		return HttpRequest(url, method, headers, body, map)
	}

	/**
	 * Collects every missing required slot before throwing. Example: with only the surface set,
	 * the message ends " sharedSurfaces surfaceGroupId dynamicRange". quaternary is optional and
	 * may stay null.
	 */
	fun buildSurfaceOutput(): SurfaceOutputConfig {
		var missing = ""
		if (primary as DeferredSurface? == null) {
			missing = " surface"
		}
		if (secondary as List<Any?>? == null) {
			missing = missing + " sharedSurfaces"
		}
		if (quinary as Int? == null) {
			missing = missing + " surfaceGroupId"
		}
		if (tertiary as DynamicRangeSpec? == null) {
			missing = missing + " dynamicRange"
		}
		if (missing.isNotEmpty()) {
			throw IllegalStateException("Missing required properties:" + missing)
		}
		return SurfaceOutputConfig(
			primary as DeferredSurface,
			secondary as List<Any?>,
			quaternary as String?,
			quinary as Int,
			tertiary as DynamicRangeSpec
		)
	}

	/**
	 * Rejects a second camera for the same owner and camera id, and rejects any destroyed owner. A
	 * group with no use cases starts unbound. addLifecycleCamera then takes the same lock again,
	 * which works because synchronized is reentrant.
	 */
	fun createLifecycleCamera(owner: LifecycleOwner, group: CameraGroup): LifecycleBoundCamera {
		val camera: LifecycleBoundCamera
		synchronized(primary!!) {
			val cameraId = group.cameraId
			val cameraKey = CameraKey(owner, cameraId)
			Conditions.requireArgument(
				"LifecycleCamera already exists for the given LifecycleOwner and set of cameras",
				(secondary as HashMap<CameraKey, LifecycleBoundCamera>).get(cameraKey) == null
			)
			if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
				throw IllegalArgumentException("Trying to create LifecycleCamera with destroyed lifecycle.")
			}
			camera = LifecycleBoundCamera(owner, group)
			if ((group.useCases() as ArrayList<*>).isEmpty()) {
				camera.unbind()
			}
			addLifecycleCamera(camera)
		}
		return camera
	}

	/**
	 * Builds a texture-backed surface of the chosen size and adds it to the session's outputs with
	 * the default dynamic range and template type 1. The surface and texture are released once the
	 * surface's termination future completes. Errors go to a listener that holds this holder.
	 */
	fun createMeteringSession(): SessionSpec {
		val texture = SurfaceTexture(0)
		val size = quinary as Size
		texture.setDefaultBufferSize(size.width, size.height)
		val surface = Surface(texture)
		val config = SessionConfigBuilder.createFrom(quaternary as MeteringConfig, size)
		val builder = config.captureBuilder
		builder.templateType = 1
		val surfaceRequest: DeferredSurface = FixedSurface(surface)
		primary = surfaceRequest
		val future = FutureUtils.nonCancellable(surfaceRequest.terminationFuture)
		val releaser = TaskRunnable(surface, texture, 4, false)
		val executor = ExecutorSupplier.direct()
		future.addListener(FutureListener(future, 0, releaser), executor)
		val fixedSurface = primary as FixedSurface
		val dynamicRange = DynamicRangeSpec.DEFAULT
		val outputBuilder = SurfaceOutputConfig.builder(fixedSurface)
		outputBuilder.tertiary = dynamicRange
		val output = outputBuilder.buildSurfaceOutput()
		config.outputConfigs.add(output)
		builder.surfaces.add(fixedSurface)
		val listener = MeteringErrorListener(this)
		config.errorListeners.add(listener)
		return config.build()
	}

	/**
	 * Deletes the token's permissions on the IO dispatcher. It then clears the current token, the
	 * authentication token and the profile, and turns off express login in the controller's
	 * preferences; apply writes them asynchronously.
	 */
	suspend fun logOutAndClearLogin() {
		val token = TokenStore.current()
		val request = ApiRequest(token, "/me/permissions/", null, HttpVerb.DELETE)
		withContext(Dispatchers.IO) { request.executeAndWait() }
		val controller = quaternary as LoginController
		TokenManager.getInstance().setCurrent(null, true)
		RequestChecks.setAuthenticationToken(null)
		ProfileStore.getInstance().setCurrent(null, true)
		val editor = controller.prefs.edit()
		editor.putBoolean("express_login_allowed", false)
		editor.apply()
	}

	/**
	 * Logs out only after unlink succeeds. A failure in either step is caught and returned as a
	 * failed Result instead of being thrown.
	 */
	suspend fun unlinkAccount(account: LinkedAccount): Result<Unit> = runCatching {
		val bridge = primary as AuthBridge
		val accountKey = AccountKeys.keyOf(account)
		bridge.unlink(accountKey).getOrThrow()
		logOutAndClearLogin()
	}

	override fun onSuccess(result: Any?) {
		when (kind) {
			7 -> {
				// A null package falls back to the default companion package. Only an empty string
				// means the node is not connected, and that fails the request with
				// NotFoundException.
				var packageName = result as String?
				if (packageName == null) {
					packageName = "com.google.android.wearable.app"
				}
				val length = packageName.length
				val nodeId = secondary as String
				val owner = primary as RemoteRequest
				if (length == 0) {
					val error = Resources.NotFoundException("Device $nodeId is not connected")
					(owner.completer as ResultCompleter).setException(error)
				} else {
					val receiver = ResultForwarder(tertiary as ResultCompleter, 1)
					val intent = ProviderHelper.createIntent(quinary as Intent, receiver, nodeId, packageName)
					((owner.helper as ProviderHelper).context as Context).sendBroadcast(intent)
				}
				return
			}
			8 -> {
				val found = result as String?
				val packageName = found ?: "com.google.android.wearable.app"
				// Kind 8 reads the node from tertiary, the intent from quaternary and the
				// forwarder from quinary, matching the crossed constructor order.
				val nodeId = (tertiary as ConnectedNode).id
				val intent = ProviderHelper.createIntent(quaternary as Intent, quinary as ResultForwarder, nodeId, packageName)
				(((primary as RemoteRequest).helper as ProviderHelper).context as Context).sendBroadcast(intent)
				return
			}
			else -> {
				// Any other kind receives the connected node list, and an empty list fails the
				// request. For each node a companion-package lookup starts: success builds a kind
				// 8 holder for that node, and failure goes to the request. Example: 3 nodes share
				// one forwarder created with 3 and send three broadcasts.
				val nodes = result as List<ConnectedNode>
				val size = nodes.size
				val owner = primary as RemoteRequest
				if (size == 0) {
					val error = Resources.NotFoundException("No devices connected")
					(owner.completer as ResultCompleter).setException(error)
				} else {
					val receiver = ResultForwarder(secondary as ResultCompleter, nodes.size)
					for (node in nodes) {
						val nodeId = node.id
						val task = (quaternary as NodeClient).getCompanionPackage(nodeId)
						val helper = quinary as ProviderHelper
						task.addOnSuccessListener(
							helper.executor as Executor,
							SharedHolder(primary as RemoteRequest, helper, tertiary as Intent, receiver, node, 8)
						)
						val failureListener = FailureForwarder(owner)
						task.addOnFailureListener(helper.executor as Executor, failureListener)
					}
				}
				return
			}
		}
	}

	/**
	 * Main thread only; the reader must exist. The count is max images minus open images, read
	 * under the reader's lock. Example: a maximum of 4 with 3 open gives 1.
	 */
	fun getAvailableImageCount(): Int {
		ThreadChecks.checkMainThread()
		Conditions.requireState("The ImageReader is not initialized.", quaternary as GuardedImageReader? != null)
		val reader = quaternary as GuardedImageReader
		synchronized(reader.lock) {
			return reader.delegate.getMaxImages() - reader.openCount
		}
	}

	fun getDeferredForClass(c: Class<*>): DeferredValue {
		return getRequiredDeferred(DependencyKey.of(c))
	}

	/**
	 * Scans the observers linearly, comparing owners with equals; returns null when the owner has
	 * no entry.
	 */
	fun findLifecycleCameraKey(owner: LifecycleOwner): OwnerObserver? {
		synchronized(primary!!) {
			val iterator = (quaternary as HashMap<OwnerObserver, Any?>).keys.iterator()
			while (iterator.hasNext()) {
				val key = iterator.next()
				if (owner == key.owner) {
					return key
				}
			}
			return null
		}
	}

	/**
	 * A read-only view of the live map values, not a copy, so it reflects cameras added later.
	 */
	fun getLifecycleCameras(): Collection<Any?> {
		synchronized(primary!!) {
			return Collections.unmodifiableCollection((secondary as HashMap<Any?, Any?>).values)
		}
	}

	/**
	 * True when any of the owner's cameras has use cases; false for an owner that is not
	 * registered.
	 */
	fun hasActiveUseCases(owner: LifecycleOwner): Boolean {
		synchronized(primary!!) {
			val existing = findLifecycleCameraKey(owner)
			if (existing != null) {
				for (key in (quaternary as HashMap<OwnerObserver?, Set<CameraKey>>).get(existing)!!) {
					val camera = (secondary as HashMap<CameraKey, LifecycleBoundCamera>).get(key)!!
					if (!camera.suspendedUseCases().isEmpty()) {
						return true
					}
				}
				return false
			}
		}
		return false
	}

	/**
	 * Only kind 2 gets this format. Each certificate list prints as its Base64 entries, each in
	 * quotes, inside brackets; an empty list prints as "[ ]".
	 */
	override fun toString(): String {
		if (kind != 2) {
			return super.toString()
		}
		val builder = StringBuilder()
		builder.append("FontRequest {mProviderAuthority: " + primary as String? + ", mProviderPackage: " + secondary as String? + ", mQuery: " + quaternary as String? + ", mCertificates:")
		var i = 0
		while (true) {
			val certs = quinary as List<List<ByteArray?>>
			if (i >= certs.size) {
				break
			}
			builder.append(" [")
			val list = certs.get(i)
			for (index in list.indices) {
				builder.append(" \"")
				builder.append(Base64.encodeToString(list.get(index), 0))
				builder.append("\"")
			}
			builder.append(" ]")
			i++
		}
		builder.append("}")
		builder.append("mCertificatesArray: 0")
		return builder.toString()
	}

	/**
	 * Validates the name and value, then removes every earlier value of that header, so the header
	 * is left with exactly this one value.
	 */
	fun putHeaderValue(name: String, value: String) {
		val headers = quaternary as HeaderBuilder
		RequestChecks.checkHeaderName(name)
		RequestChecks.checkHeaderValue(value, name)
		headers.removeAll(name)
		headers.add(name, value)
	}

	/**
	 * Clears the token, authentication token, profile and express-login flag first, the same steps
	 * logOutAndClearLogin ends with, and only then links the account through the bridge.
	 */
	suspend fun loginWithToken(account: LinkedAccount) {
		val controller = quaternary as LoginController
		TokenManager.getInstance().setCurrent(null, true)
		RequestChecks.setAuthenticationToken(null)
		ProfileStore.getInstance().setCurrent(null, true)
		val editor = controller.prefs.edit()
		editor.putBoolean("express_login_allowed", false)
		editor.apply()
		val accountKey = AccountKeys.keyOf(account)
		(primary as AuthBridge).link(accountKey)
	}

	/**
	 * An empty method throws. POST, PUT, PATCH, PROPPATCH and REPORT require a body, and a body is
	 * refused for methods MethodRules.allowsBody rejects. Example: GET with a null body passes,
	 * and POST with a null body throws.
	 */
	fun setMethodAndBody(method: String, body: RequestPayload?) {
		if (method.length <= 0) {
			throw IllegalArgumentException("method.isEmpty() == true")
		}
		if (body == null) {
			if (method == "POST" || method == "PUT" || method == "PATCH" || method == "PROPPATCH" || method == "REPORT") {
				val message = "method " + method + " must have a request body."
				throw IllegalArgumentException(message)
			}
		} else if (!MethodRules.allowsBody(method)) {
			val message = "method " + method + " must not have a request body."
			throw IllegalArgumentException(message)
		}
		secondary = method
		quinary = body
	}

	/**
	 * Frames that arrive with no request in flight are closed and dropped. Otherwise the frame's
	 * tag under the request's key gives its stage id, which must still be pending. The id is
	 * removed and the frame passed on. Example: with pending stages {1, 2}, frame 1 leaves {2},
	 * and frame 2 empties the set, clears the request and completes its callback unless it was
	 * aborted.
	 */
	fun onImageAvailable(frame: ImageFrame) {
		ThreadChecks.checkMainThread()
		if (secondary as ProcessingRequest? == null) {
			Logger.debug("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: $frame")
			frame.close()
		} else {
			val bundle = frame.imageInfo().tagBundle()
			val tagKey = (secondary as ProcessingRequest).tagKey
			val tagValue = bundle.tags.get(tagKey)
			Objects.requireNonNull(tagValue)
			val stageId = tagValue as Int
			val set = primary as HashSet<Int>
			val contains = set.contains(stageId)
			Conditions.requireState("Received an unexpected stage id$stageId", contains)
			set.remove(stageId)
			val edges = quinary as CaptureEdges?
			Objects.requireNonNull(edges)
			edges!!.imageConsumer.accept(frame)
			if (set.isEmpty()) {
				val request = secondary as ProcessingRequest
				secondary = null
				val callback = request.callback
				ThreadChecks.checkMainThread()
				if (!callback.aborted) {
					callback.completer.set(null)
				}
			}
		}
	}

	/**
	 * Main thread only. Requires a free image slot and no unfinished previous request. It then
	 * records the request, adds its stage ids as pending, hands it on through requestConsumer, and
	 * runs a finishing task on the direct executor once the capture future completes.
	 */
	fun submitCaptureRequest(request: ProcessingRequest) {
		ThreadChecks.checkMainThread()
		Conditions.requireState("Too many acquire images. Close image to be able to process next.", getAvailableImageCount() > 0)
		val previous = secondary as ProcessingRequest?
		val set = primary as HashSet<Any?>
		// A previous request that is still set but has no pending stages counts as complete.
		Conditions.requireState("The previous request is not complete", previous == null || set.isEmpty())
		secondary = request
		set.addAll(request.stageIds)
		val edges = quinary as CaptureEdges?
		Objects.requireNonNull(edges)
		edges!!.requestConsumer.accept(request)
		val onFinished = TaskRunnable(this, 19, request)
		val executor = ExecutorSupplier.direct()
		val future = request.captureFuture
		future.addListener(FutureListener(future, 0, onFinished), executor)
	}

}

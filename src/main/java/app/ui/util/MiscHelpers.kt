/*
 * Gathers small Android UI helpers as top-level extension functions, while the MiscHelpers object
 * forwards to them through @JvmStatic methods so Java callers can reach them as plain static
 * calls. The error and info dialogs look up a dialog by tag in the fragment manager and reuse it,
 * or else create one. The error paths also log the throwable and store it in
 * MessageDialogFragment.pendingError before showing. Activity launches and the error handler send
 * failures into that same error dialog. The flow helpers build eagerly started StateFlows whose
 * first value is computed at once from the sources' current values.
 */
package app.ui.util

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.annotation.MenuRes
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.lifecycle2.AppLifecycleTracker
import app.ui.listeners.LongClickCopier
import app.dialog.action.InfoMessageDialogFragment
import app.dialog.action.MessageDialogFragment
import app.navigation.Navigation
import app.navigation.NavigationKey
import androidx.core.content.ContextCompat
import app.analytics.Analytics
import com.melralor.gps.coordinates.lite.R
import kotlinx.coroutines.flow.StateFlow

fun Fragment.startActivityFromFragment(intent: Intent) {
	activity?.startActivitySafely(intent)
}

/**
 * Any exception from startActivity, such as no activity matching the intent, is caught and shown
 * in the error dialog with the launch error text instead of propagating to the caller.
 */
fun FragmentActivity.startActivitySafely(intent: Intent) {
	runCatching {
		startActivity(intent)
	}.onFailure {
		showErrorMessage(
			getString(R.string.app_launch_error_message),
			it
		)
	}
}

/**
 * Runs in lifecycleScope, so the dialog is shown on the main thread and the job is cancelled once
 * the activity is destroyed.
 */
fun FragmentActivity.launchErrorHandler(e: Throwable) {
	lifecycleScope.launch {
		showErrorMessage(getString(R.string.general_error_message), e)
	}
}

fun Fragment.showErrorMessage(
	description: String, e: Throwable
) {
	Log.d("halo_base_ui", e.toString(), e)
	val title = getStringFromFragment(R.string.title_error, this)
	// Set before the isAdded check, so the throwable is logged and stored even when the fragment
	// is not added and no dialog appears.
	MessageDialogFragment.pendingError = e
	val args = bundleOf("title" to title, "message" to description)
	if (isAdded) {
		val fragmentManager = childFragmentManager
		// Falls back to the fragment itself when its view is not created yet
		val owner = runCatching { viewLifecycleOwner }.getOrDefault(this)
		// Reusing the dialog under the same tag avoids stacking duplicates; a reused dialog keeps
		// its earlier arguments, because args are only attached to a newly created instance.
		val existing = fragmentManager.findFragmentByTag("ErrorMessage") as MessageDialogFragment?
		if (existing != null) {
			existing.show(fragmentManager, owner, "ErrorMessage")
		} else {
			MessageDialogFragment::class.java.getDeclaredConstructor().newInstance().apply {
				arguments = args
				show(fragmentManager, owner, "ErrorMessage")
			}
		}
	}
}

fun FragmentActivity.showErrorMessage(
	message: String, e: Throwable
) {
	Log.d("halo_base_ui", e.toString(), e)
	val title = getString(R.string.title_error)
	MessageDialogFragment.pendingError = e
	val args = bundleOf("title" to title, "message" to message)
	val fragmentManager = supportFragmentManager
	// Same reuse-by-tag pattern as the fragment variant, but through the activity's own fragment
	// manager and with no isAdded check.
	val existing = fragmentManager.findFragmentByTag("ErrorMessage") as MessageDialogFragment?
	if (existing != null) {
		existing.show(fragmentManager, this, "ErrorMessage")
	} else {
		MessageDialogFragment::class.java.getDeclaredConstructor().newInstance().apply {
			arguments = args
			show(fragmentManager, this@showErrorMessage, "ErrorMessage")
		}
	}
}

/**
 * The title comes from getStringFromFragment, so a fragment without a context gets the text "null"
 * as its title.
 */
fun Fragment.showInfoMessage(description: String) {
	DialogHelper.showDialog(
		owner= this,
		tag= "InfoMessage",
		title= getStringFromFragment(R.string.title_info_message, this),
		description
	)
}

fun FragmentActivity.showInfoMessage(message: String) {
	val title = getString(R.string.title_info_message)
	val args = bundleOf("title" to title, "message" to message)
	val fragmentManager = supportFragmentManager
	// Follows the same reuse-by-tag pattern as the error dialog under the "InfoMessage" tag,
	// without touching pendingError.
	val existing = fragmentManager.findFragmentByTag("InfoMessage") as InfoMessageDialogFragment?
	if (existing != null) {
		existing.show(fragmentManager, this, "InfoMessage")
	} else {
		InfoMessageDialogFragment::class.java.getDeclaredConstructor().newInstance().apply {
			arguments = args
			show(fragmentManager, this@showInfoMessage, "InfoMessage")
		}
	}
}

fun Fragment.showSuccessMessage(
	description: String
) {
	DialogHelper.showDialog(
		owner= this,
		tag= "SuccessMessage",
		title=  getStringFromFragment(R.string.success_message, this),
		description
	)
}

fun AutoCompleteTextView.showSuggestions(
	items: List<String>,
	color: Int? = null
) {
	// The work is posted to the main dispatcher, so callers may pass items from a background
	// thread; the text color changes only when color is given.
	CoroutineScope(Dispatchers.Main).launch {
		setAdapter(ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, items))
		color?.let { setTextColor(it) }
	}
}

/**
 * Encodes a nullable Boolean in one byte: null becomes -1, true becomes 1 and false becomes 0;
 * byteToBoolean reverses it.
 */
fun booleanToByte(value: Boolean?): Byte = when (value) {
	null -> -1
	true -> 1
	false -> 0
}

/**
 * Only 0 and 1 decode to a value; -1 and any other byte, for example 5, give null.
 */
fun byteToBoolean(value: Byte): Boolean? = when (value.toInt()) {
	0 -> false
	1 -> true
	else -> null
}

fun View.showPopupMenu(
	@MenuRes menuId: Int,
	itemsToRemove: List<Int>,
	onItemClicked: (Int) -> Unit
) {
	val popupMenu = PopupMenu(context, this)
	val menuInflater = popupMenu.menuInflater
	val menu = popupMenu.menu
	menuInflater.inflate(menuId, menu)

	// Items are removed by id after inflating, so the caller can hide entries of a shared menu
	// resource.
	for (item in itemsToRemove) {
		menu.removeItem(item)
	}
	popupMenu.gravity = Gravity.START
	// The callback receives the clicked item's id, and returning true marks the click as handled.
	popupMenu.setOnMenuItemClickListener {
		onItemClicked(it.itemId)
		true
	}
	// Failures from show are swallowed, so a menu that cannot be shown is simply not displayed.
	runCatching {
		popupMenu.show()
	}
}

/**
 * The seed is computed right away from flow.value, so value 3 with transform { it * 2 } gives 6
 * before any collection. Eagerly starts collecting at once and keeps collecting for the whole life
 * of the scope. The upstream StateFlow replays its current value, so transform runs on it a second
 * time and should have no side effects.
 */
fun <T, R> mapFlow(
	scope: CoroutineScope,
	flow: StateFlow<T>,
	transform: (T) -> R
) = flow.map { transform(it) }.stateIn(
	scope,
	SharingStarted.Eagerly,
	transform(flow.value)
)

/**
 * combine emits whenever either source changes, using the latest value of both; the seed applies
 * transform to both current values.
 */
fun <A, B, R> combineTwoFlows(
	scope: CoroutineScope,
	flow1: StateFlow<A>,
	flow2: StateFlow<B>,
	transform: (A, B) -> R
) = combine(flow1, flow2) { a, b ->
	transform(a, b)
}.stateIn(
	scope,
	SharingStarted.Eagerly,
	transform(flow1.value, flow2.value)
)

/**
 * Same pattern with three sources; any one changing recomputes transform from the latest value of
 * all three.
 */
fun <A, B, C, R> combineThreeFlows(
	scope: CoroutineScope,
	flow1: StateFlow<A>,
	flow2: StateFlow<B>,
	flow3: StateFlow<C>,
	transform: (A, B, C) -> R
) = combine(
	flow1, flow2, flow3
) {
	j,
	m,
	n
	-> transform(j,m,n)
}.stateIn(
	scope,
	SharingStarted.Eagerly,
	transform(
		flow1.value, flow2.value,flow3.value
	)
)
fun Fragment.setLongClickListeners(
	texts: List<TextView>,
	viewResId: Boolean
) {
	// Each view gets its own LongClickCopier, which also receives the whole list and the fragment.
	for (view in texts) {
		view.setOnLongClickListener(
			LongClickCopier(viewResId, texts, view, this)
		)
	}
}

/**
 * Follows the baseContext links until an Application is found. A ContextWrapper around the
 * Application returns it after one step. Reaching a context that is not a ContextWrapper without a
 * match throws IllegalStateException.
 */
fun findApplication(context: Context): Application {
	if (context is Application) {
		return context
	}
	var current = context
	while (current is ContextWrapper) {
		current = current.baseContext
		if (current is Application) {
			return current
		}
	}
	throw IllegalStateException("Could not find an Application in the given context: $context")
}

/**
 * True for an empty iterable, since all holds vacuously; otherwise every string must pass
 * isBlankKey.
 */
fun Iterable<String>.allBlankKeys(): Boolean = all { it.isBlankKey }

/**
 * When the fragment has no context, the safe call yields null, and toString turns it into the text
 * "null" instead of throwing.
 */
fun getStringFromFragment(
	id: Int,
	fragment: Fragment
): String = fragment.context?.getString(id).toString()

/**
 * True when checkSelfPermission for this string returns 0, which is
 * PackageManager.PERMISSION_GRANTED, against the tracked context; requireNotNull throws
 * IllegalArgumentException if AppLifecycleTracker.instance is null.
 */
val String.isBlankKey: Boolean
	get() = ContextCompat.checkSelfPermission(
		requireNotNull(AppLifecycleTracker.instance).context, this
	) == 0

/**
 * Safe cast, so any key that is not a Navigation gives null.
 */
fun NavigationKey.asTypedResult(): Navigation? = this as? Navigation

/**
 * Only the night bits of uiMode are compared, so an undefined night mode counts as false.
 */
val Context.isNightMode: Boolean
	get() = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

/** Reads the emoji metadata table from a font file. */

/** The helpers above as callers call them, `MiscHelpers.x(receiver, …)`. */
object MiscHelpers {
	@JvmStatic
	fun getStringFromFragment(id: Int, fragment: Fragment): String = app.ui.util.getStringFromFragment(id, fragment)

	@JvmStatic
	fun startActivityFromFragment(fragment: Fragment, intent: Intent) = fragment.startActivityFromFragment(intent)

	@JvmStatic
	fun launchErrorHandler(activity: FragmentActivity, e: Throwable) = activity.launchErrorHandler(e)

	@JvmStatic
	fun showErrorMessageFragment(fragment: Fragment, description: String, e: Throwable) = fragment.showErrorMessage(description, e)

	@JvmStatic
	fun showErrorMessage(activity: FragmentActivity, message: String, e: Throwable) = activity.showErrorMessage(message, e)

	@JvmStatic
	fun showInfoMessageFragment(fragment: Fragment, description: String) = fragment.showInfoMessage(description)

	@JvmStatic
	fun showInfoMessage(activity: FragmentActivity, message: String) = activity.showInfoMessage(message)

	@JvmStatic
	fun showSuccessMessageFragment(fragment: Fragment, description: String) = fragment.showSuccessMessage(description)

	@JvmStatic
	fun showPopupMenu(view: View, @MenuRes menuId: Int, itemsToRemove: List<Int>, onItemClicked: (Int) -> Unit) =
		view.showPopupMenu(menuId, itemsToRemove, onItemClicked)

	@JvmStatic
	fun setLongClickListeners(fragment: Fragment, texts: List<TextView>, viewResId: Boolean) =
		fragment.setLongClickListeners(texts, viewResId)

	@JvmStatic
	fun <T, R> mapFlow(scope: CoroutineScope, flow: StateFlow<T>, transform: (T) -> R) =
		app.ui.util.mapFlow(scope, flow, transform)

	@JvmStatic
	fun <A, B, C, R> combineThreeFlows(scope: CoroutineScope, flow1: StateFlow<A>, flow2: StateFlow<B>, flow3: StateFlow<C>, transform: (A, B, C) -> R) =
		app.ui.util.combineThreeFlows(scope, flow1, flow2, flow3, transform)

	@JvmStatic
	fun isNightMode(context: Context): Boolean = context.isNightMode

	/**
	 * hasPermission and arePermissionsGranted expose isBlankKey and allBlankKeys under the names
	 * Java callers use.
	 */
	@JvmStatic
	fun hasPermission(permission: String): Boolean = permission.isBlankKey

	@JvmStatic
	fun arePermissionsGranted(permissions: Iterable<String>): Boolean = permissions.allBlankKeys()

	@JvmStatic
	/** Opens the feedback mail for [activity]'s screen, after reporting [error] when there is one. */
	fun reportError(activity: FragmentActivity, error: Throwable?) {
		// The exception is recorded only when it is non-null. The feedback intent carries the
		// activity class's simple name and is launched through startActivitySafely, so a failed
		// launch shows the error dialog.
		error?.let { Analytics.instance.recordException(it) }
		activity.startActivitySafely(Analytics.instance.createFeedbackIntent(activity.javaClass.simpleName))
	}

	@JvmStatic
	fun createImageRequest(picasso: com.squareup.picasso.Picasso, request: app.location4.ImageSource) =
		picasso.createImageRequest(request)
}

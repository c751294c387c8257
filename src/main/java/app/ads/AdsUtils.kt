/*
 * Holds Android helpers for drawing, capturing views, reading device settings, checking URLs and
 * building fragment arguments and dialogs. Capture goes through captureBitmap: below API 26 it
 * draws the view in software with captureView, otherwise it finds the hosting FragmentActivity
 * with findActivity and copies window pixels in captureWindowBitmap. Each capture helper returns a
 * Result instead of throwing. drawTextBox gets its box rectangle and wrapped text from
 * buildTextLayout. AdsUtils forwards to the top-level functions for callers that use object-style
 * access.
 */
package app.ads

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log
import android.view.PixelCopy
import android.view.View
import android.view.Window
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.dialogs.NameTagsDialog
import app.ui.util.isNightMode
import com.google.android.gms.ads.AdError
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.reflect.KClass
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import views.getRectOnScreen

/**
 * The same reference, including two nulls, counts as equal; otherwise a null first value gives
 * false and a non-null one decides through its own equals.
 */
fun objectsEqual(first: Any?, second: Any?): Boolean {
    if (first === second) return true
    return first != null && first.equals(second)
}

/**
 * Polls every 10 ms for up to 500 tries (about five seconds plus scheduling delay) until both
 * sizes are nonzero; throws as soon as the view is detached, or when the tries run out.
 */
suspend fun View.awaitLayout() {
    for (i in 1..500) {
        if (isAttachedToWindow.not()) {
            throw IllegalStateException("View not attached")
        }
        if (height != 0 && width != 0) {
            return
        }
        delay(10.milliseconds)
    }
    throw IllegalStateException("height or width is zero")
}

fun Context.dpToPx(dp: Float) = dp * resources.displayMetrics.density

/**
 * Zero is PackageManager.PERMISSION_GRANTED; with no permissions passed, all returns true.
 */
fun Context.hasPermissions(vararg permissions: String): Boolean =
    permissions.all { ContextCompat.checkSelfPermission(this, it) == 0 }

fun Canvas.drawArrow(start: Point, end: Point, arrowSize: Float, paint: Paint) {
    // Equal points return early because a zero length would divide by zero below.
    if (start == end) {
        return
    }

    val dx = end.x - start.x
    val dy = end.y - start.y
    // sin and cos are those of the line's angle; the Int deltas divided by the Float length give
    // Float results.
    val leng = sqrt(dx.toDouble().pow(2) + dy.toDouble().pow(2)).toFloat()
    val sin = dy / leng
    val cos = dx / leng

    // Each head corner steps back arrowSize/2 along the line from end, then sideways by
    // arrowSize/2; e.g. start (0,0), end (10,0), arrowSize 4 gives a = (8,-2) and b = (8,2).
    val a = PointF(
        end.x - arrowSize / 2 * cos + arrowSize / 2 * sin,
        end.y - arrowSize / 2 * sin - arrowSize / 2 * cos
    )
    val b = PointF(
        end.x - arrowSize / 2 * cos - arrowSize / 2 * sin,
        end.y - arrowSize / 2 * sin + arrowSize / 2 * cos
    )

    drawLine(start.x.toFloat(), start.y.toFloat(), end.x.toFloat(), end.y.toFloat(), paint)

    Path().apply {
        fillType = Path.FillType.EVEN_ODD
        moveTo(end.x.toFloat(), end.y.toFloat())
        lineTo(a.x, a.y)
        lineTo(b.x, b.y)
        close()
    }.also {
        drawPath(it, paint)
    }
}

fun Canvas.drawTextBox(
    text: String,
    topBound: Int,
    leftBound: Int,
    textPaint: TextPaint,
    padding: Int,
    textBoxBackgroundPaint: Paint,
    textBoxOutlinePaint: Paint
): Rect {
    val (rect, textLayout) = buildTextLayout(text, topBound, leftBound, textPaint, padding)

    // The background is filled first so the outline is drawn on top of it.
    drawRect(rect, textBoxBackgroundPaint)
    drawRect(rect, textBoxOutlinePaint)

    val checkpoint = save()
    // rect.top is topBound minus padding, so this shifts by leftBound+padding across and exactly
    // topBound down; the first text line starts at topBound, with the box reaching padding above
    // it.
    translate(padding + leftBound.toFloat(), padding + rect.top.toFloat())
    try {
        textLayout.draw(this)
    } finally {
        // Restoring in finally keeps the translation from leaking onto later drawing even if the
        // layout throws.
        restoreToCount(checkpoint)
    }

    return rect
}

fun KClass<*>.buildFragmentBundle(extra: Bundle?): Bundle =
    bundleOf(
        "fragmentClass" to this.java,
        "arguments" to extra,
    )

fun Context.loadDrawable(@DrawableRes id: Int): Drawable? = AppCompatResources.getDrawable(this, id)

/**
 * Unwraps ContextWrapper chains recursively; a null receiver or any non-wrapper context gives
 * null.
 */
fun Context?.findActivity(): FragmentActivity? {
    return when (this) {
        is FragmentActivity -> this
        is ContextWrapper -> this.baseContext?.findActivity()
        else -> null
    }
}

@RequiresApi(Build.VERSION_CODES.O)
suspend fun View.captureWindowBitmap(window: Window): Result<Bitmap> = runCatching {
    val bitmap = createBitmap(width, height)
    val location = getRectOnScreen()
    // The callback runs on the calling thread's Looper, so a thread without one fails
    // requireNotNull, and that error ends up in the Result.
    val handler = Handler(requireNotNull(Looper.myLooper()))
    suspendCoroutine { cont ->
        PixelCopy.request(
            window,
            location,
            bitmap,
            { result ->
                if (result == PixelCopy.SUCCESS) {
                    // Resuming from the callback ends the suspension; any result other than
                    // SUCCESS becomes a failure that carries the code.
                    cont.resume(bitmap)
                } else {
                    cont.resumeWithException(IllegalStateException("PixelCopy result is $result"))
                }
            },
            handler,
        )
    }
}

fun View.captureView(): Result<Bitmap> = runCatching {
    val bitmap = createBitmap(width, height)
    val canvas = Canvas(bitmap)
    // The fill goes down first so that transparent parts of the view show black in night mode and
    // white otherwise.
    canvas.drawColor(if (context.isNightMode) Color.BLACK else Color.WHITE)
    draw(canvas)
    bitmap
}

suspend fun View.captureBitmap(): Result<Bitmap> = runCatching {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        captureView().getOrThrow()
    } else {
        // Without a hosting activity there is no window to copy from, so the Result becomes a
        // failure.
        val window = context.findActivity()?.window ?: throw IllegalArgumentException("No Window")
        captureWindowBitmap(window).getOrThrow()
    }
}

fun AudioManager.getVolumePercent(stream: Int): String {
    val minVolume = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) getStreamMinVolume(stream).toDouble() else 0.0
    val maxVolume = getStreamMaxVolume(stream).toDouble()
    val volLevel = getStreamVolume(stream).toDouble()
    // Scales the level into the min to max range and truncates; e.g. min 0, max 15, level 7 gives
    // 46%. Before API 28 the minimum is taken as 0.
    return "${(((volLevel - minVolume) / (maxVolume - minVolume)) * 100.0).toInt()}%"
}

fun Canvas.buildTextLayout(
    text: String,
    topBound: Int,
    leftBound: Int,
    textPaint: TextPaint,
    padding: Int
): Pair<Rect, StaticLayout> {
    // The canvas width minus leftBound and padding on both sides; e.g. width 1080, leftBound 40
    // and padding 16 give 968.
    val availableWidth = width - leftBound * 2 - padding * 2

    val textLayout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        StaticLayout.Builder.obtain(text, 0, text.length, textPaint, availableWidth).build()
    } else {
        StaticLayout(
            text, textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false
        )
    }

    // In that example the text area spans x 56 to 1024, and the padded box built below spans 40 to
    // 1040, leaving 40 px on each side.
    val rect = Rect(
        leftBound + padding,
        topBound,
        (leftBound + availableWidth) + padding,
        topBound + textLayout.height
    )

    val textBoxRect = Rect(
        rect.left - padding,
        rect.top - padding,
        rect.right + padding,
        rect.bottom + padding
    )

    return textBoxRect to textLayout
}

fun logAdEvent(action: String, loadAndShow: Boolean, it: AdError?, useReward: Boolean?) {
    val msg = buildString {
        append(action)
        append(" - ")

        append(if (loadAndShow) "LoadAndShow" else "Load")
        append(" - ")

        // A reward segment appears only for load-and-show calls with a known reward flag, e.g.
        // "Show - LoadAndShow - ReceivedReward - Success".
        if (loadAndShow && useReward != null) {
            append(if (useReward) "ReceivedReward" else "NoReward")
            append(" - ")
        }
        append(if (it == null) "Success" else it.toString())
    }
    Log.d("halo_ads_lib", msg)
}

fun Configuration.adjustTypeface(tf: Typeface?): Typeface? {
    // Null means no change is needed: an API below 31, an unset or zero user weight adjustment, or
    // no typeface.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return null
    if (fontWeightAdjustment == Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED) return null
    if (fontWeightAdjustment == 0) return null
    if (tf == null) return null

    // The weight is clamped to 1..1000; e.g. 400 with an adjustment of 300 gives 700.
    return Typeface.create(tf, (tf.weight + fontWeightAdjustment).coerceIn(1, 1000), tf.isItalic)
}

suspend fun URL.pingUrl(timeout: Duration): Result<Unit> {
    // Moves the blocking connection off the caller's thread.
    return withContext(Dispatchers.IO) {
        pingBlocking(timeout)
    }
}

fun URL.pingBlocking(timeout: Duration): Result<Unit> {
    return runCatching {
        val urlc = openConnection() as HttpURLConnection
        try {
            urlc.setRequestProperty("User-Agent", "Test")
            urlc.setRequestProperty("Connection", "close")
            urlc.connectTimeout = timeout.inWholeMilliseconds.toInt()
            urlc.readTimeout = timeout.inWholeMilliseconds.toInt()
            urlc.connect()
            // Only 2xx counts as reachable; other codes, like connection errors, become a failure
            // Result, and disconnect runs either way.
            require(urlc.responseCode in 200..299) { "Response code is ${urlc.responseCode}" }
        } finally {
            urlc.disconnect()
        }
    }
}

// Shows the dialog already registered under the tag, or creates a new one with the given arguments.
fun showNameTagsDialog(fragment: Fragment, tag: String, name: String?, tags: String?, additionalArgs: Bundle?) {
    val args = bundleOf(
        "name" to name,
        "tags" to tags,
        "additionalArgs" to additionalArgs,
    )
    // Nothing is shown while the fragment is not added.
    if (fragment.isAdded()) {
        val manager = fragment.getParentFragmentManager()
        // getViewLifecycleOwner throws when the fragment has no view, so the fragment itself
        // serves as owner then.
        val owner = runCatching { fragment.getViewLifecycleOwner() }.getOrDefault(fragment)
        // A fragment of another type under the same tag makes this cast throw.
        val existing = manager.findFragmentByTag(tag) as NameTagsDialog?
        if (existing != null) {
            // The existing dialog is reshown with its old arguments; the new args are used only
            // for a fresh instance.
            existing.show(manager, owner, tag)
        } else {
            NameTagsDialog::class.java.getDeclaredConstructor().newInstance().apply {
                setArguments(args)
                show(manager, owner, tag)
            }
        }
    }
}

/** The helpers above that callers call as `AdsUtils.x(…)`. */
object AdsUtils {
    /**
     * Opens one fixed preference file in private mode; Context returns the same instance for the
     * same name.
     */
    fun getSharedPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences("firebase-manager-lib-android", Context.MODE_PRIVATE)

    suspend fun pingUrl(url: URL, timeout: Duration): Result<Unit> = url.pingUrl(timeout)

    fun buildFragmentBundle(fragmentClass: KClass<*>, extra: Bundle?): Bundle = fragmentClass.buildFragmentBundle(extra)

    fun showNameTags(fragment: Fragment, tag: String, name: String?, tags: String?, additionalArgs: Bundle?) =
        showNameTagsDialog(fragment, tag, name, tags, additionalArgs)
}

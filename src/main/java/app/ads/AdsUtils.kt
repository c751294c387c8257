package app.ads

import adlib.AdInfo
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
import android.util.Base64
import android.util.Log
import android.view.PixelCopy
import android.view.View
import android.view.Window
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.core.graphics.createBitmap
import androidx.core.os.bundleOf
import app.billing2.BillingResult
import app.billing2.FlowRequest
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import compat.SystemServices
import database.RoomBuilder
import dates.DateParts
import app.dialogs.NameTagsDialog
import drawables.ResourceDrawables
import fragments.Fragment
import fragments.FragmentActivity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.reflect.KClass
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.Protocol
import security.DataVerifier
import sync.SyncedObject
import sync.SyncedObjectSnapshot
import textlayout.LayoutBuilder
import theme.isNightMode
import views.getRectOnScreen
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

fun assertNoError(result: BillingResult) {
    if (result.responseCode != BillingResponseCode.OK) {
        throw IllegalStateException(result.toString())
    }
}

fun objectsEqual(first: Any?, second: Any?): Boolean {
    // Identity covers both being null.
    if (first === second) return true
    return first != null && first.equals(second)
}

fun verifySignature(purchase: Purchase, dataVerifier: DataVerifier): Boolean {
    val signedData = purchase.originalJson
    val signature = purchase.signature
    val key = dataVerifier.publicKey
    // Any empty input cannot be verified, so it counts as invalid.
    if (key.isEmpty() || signature.isEmpty() || signedData.isEmpty()) {
        return false
    }

    // Malformed Base64, a bad key or an algorithm failure yields false instead of throwing.
    return kotlin.runCatching {
        val decodedKey = Base64.decode(key, Base64.DEFAULT)
        val fact = KeyFactory.getInstance("RSA")
        val pKey = fact.generatePublic(X509EncodedKeySpec(decodedKey))
        val sig = Signature.getInstance("SHA1withRSA")
        sig.initVerify(pKey)
        sig.update(signedData.toByteArray())
        sig.verify(Base64.decode(signature, Base64.DEFAULT))
    }.getOrDefault(false)
}

suspend fun View.awaitLayout() {
    // This polls up to 500 times every 10 ms, about 5 seconds, before giving up. Detaching at any
    // poll fails at once.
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

fun Context.hasPermissions(vararg permissions: String): Boolean =
    permissions.all { SystemServices.checkSelfPermission(this, it) == 0 }

fun Canvas.drawArrow(start: Point, end: Point, arrowSize: Float, paint: Paint) {
    // A zero-length line would make leng zero and the sin/cos divisions undefined.
    if (start == end) {
        return
    }

    val dx = end.x - start.x
    val dy = end.y - start.y
    val leng = sqrt(dx.toDouble().pow(2) + dy.toDouble().pow(2)).toFloat()
    val sin = dy / leng
    val cos = dx / leng

    // a and b sit half arrowSize back along the line and half arrowSize to either side of it. For
    // end (10, 0), start (0, 0) and size 4, they are (8, -2) and (8, 2).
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

    // The background is drawn before the outline so the outline stays visible.
    drawRect(rect, textBoxBackgroundPaint)
    drawRect(rect, textBoxOutlinePaint)

    val checkpoint = save()
    // The returned box top is topBound - padding, so this moves the origin to (leftBound +
    // padding, topBound), the inner text corner. Restoring in finally keeps the translation from
    // leaking even if drawing throws.
    translate(padding + leftBound.toFloat(), padding + rect.top.toFloat())
    try {
        textLayout.draw(this)
    } finally {
        restoreToCount(checkpoint)
    }

    return rect
}

@Throws(IOException::class)
fun String.parseProtocol() = when {
    // Matches are exact and case-sensitive. Anything else throws IOException.
    this == "http/1.0" -> Protocol.HTTP_1_0
    this == "http/1.1" -> Protocol.HTTP_1_1
    this == "h2_prior_knowledge" -> Protocol.H2_PRIOR_KNOWLEDGE
    this == "h2" -> Protocol.HTTP_2
    this == "spdy/3.1" -> Protocol.SPDY_3
    this == "quic" -> Protocol.QUIC
    else -> throw IOException("Unexpected protocol: $this")
}

fun KClass<*>.buildFragmentBundle(extra: Bundle?): Bundle =
    bundleOf(
        "fragmentClass" to this.java,
        "arguments" to extra,
    )

fun Context.loadDrawable(@DrawableRes id: Int): Drawable? = ResourceDrawables.get().getDrawable(this, id)

fun Context?.findActivity(): FragmentActivity? {
    return when (this) {
        is FragmentActivity -> this
        is ContextWrapper -> this.baseContext?.findActivity()
        else -> null
    }
}

val FlowRequest.hasFreeTrial: Boolean
    get() = pricingPhases.pricingPhaseList.firstOrNull()?.priceAmountMicros == 0L

@RequiresApi(Build.VERSION_CODES.O)
suspend fun View.captureWindowBitmap(window: Window): Result<Bitmap> = runCatching {
    val bitmap = createBitmap(width, height)
    val location = getRectOnScreen()
    // Looper.myLooper() is null on a thread without a looper. In that case requireNotNull throws,
    // and runCatching turns it into a failure. The copy callback is delivered on this handler.
    val handler = Handler(requireNotNull(Looper.myLooper()))
    suspendCoroutine { cont ->
        PixelCopy.request(
            window,
            location,
            bitmap,
            { cont.resume(bitmap) },
            handler,
        )
    }
}

fun View.captureView(): Result<Bitmap> = runCatching {
    val bitmap = createBitmap(width, height)
    val canvas = Canvas(bitmap)
    // Filling first keeps transparent areas from staying transparent in the bitmap.
    canvas.drawColor(if (context.isNightMode) Color.BLACK else Color.WHITE)
    draw(canvas)
    bitmap
}

suspend fun View.captureBitmap(): Result<Bitmap> = runCatching {
    // PixelCopy needs API 26, so older versions draw the view in software instead.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        captureView().getOrThrow()
    } else {
        val window = context.findActivity()?.window ?: throw IllegalArgumentException("No Window")
        captureWindowBitmap(window).getOrThrow()
    }
}

/**
 * Every state other than PENDING counts as purchased.
 */
fun Purchase.isPurchased(): Boolean =
    purchaseState != Purchase.PurchaseState.PENDING

fun AudioManager.getVolumePercent(stream: Int): String {
    val minVolume = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) getStreamMinVolume(stream).toDouble() else 0.0
    val maxVolume = getStreamMaxVolume(stream).toDouble()
    val volLevel = getStreamVolume(stream).toDouble()
    // The result is truncated toward zero. With min 0, max 15 and volume 7, this gives 46%.
    return "${(((volLevel - minVolume) / (maxVolume - minVolume)) * 100.0).toInt()}%"
}

fun Canvas.buildTextLayout(
    text: String,
    topBound: Int,
    leftBound: Int,
    textPaint: TextPaint,
    padding: Int
): Pair<Rect, StaticLayout> {
    // The text box keeps leftBound and padding on both sides. With width 1080, leftBound 40 and
    // padding 16, this is 1080 - 80 - 32 = 968.
    val availableWidth = width - leftBound * 2 - padding * 2

    val textLayout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        LayoutBuilder.obtain(text, text.length, textPaint, availableWidth).build()
    } else {
        StaticLayout(
            text, textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false
        )
    }

    // This is the inner text area. Continuing the example, it spans x 56 to 1024, and the padded
    // box below spans x 40 to 1040, which is width - leftBound.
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

// Approximates the period in days, counting 365-day years and 30-day months.
fun DateParts.toDays(): Int {
    // Worked example: 14 total months and 5 days give 14 / 12 * 365 = 365, 14 % 12 * 30 = 60, plus
    // 5, so 430 days.
    val inYears = totalMonths() / 12 * 365
    val inMonths = totalMonths() % 12 * 30
    val inDays = days()

    return inYears + inMonths + inDays
}

fun logAdEvent(action: String, loadAndShow: Boolean, it: AdInfo?, useReward: Boolean?) {
    val msg = buildString {
        append(action)
        append(" - ")

        append(if (loadAndShow) "LoadAndShow" else "Load")
        append(" - ")

        // The reward segment appears only for LoadAndShow with a known reward, e.g. "X -
        // LoadAndShow - NoReward - Success".
        if (loadAndShow && useReward != null) {
            append(if (useReward) "ReceivedReward" else "NoReward")
            append(" - ")
        }
        append(if (it == null) "Success" else it.toString())
    }
    Log.d("halo_ads_lib", msg)
}

fun SyncedObject.snapshot(): SyncedObjectSnapshot {
    if (isDeleted) throw IllegalArgumentException("Object deleted")
    return SyncedObjectSnapshot(id, data, version)
}

fun Configuration.adjustTypeface(tf: Typeface?): Typeface? {
    // Null means no adjusted typeface is needed or possible.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return null
    if (fontWeightAdjustment == Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED) return null
    if (fontWeightAdjustment == 0) return null
    if (tf == null) return null

    // The adjusted weight is clamped to 1..1000. Weight 900 with an adjustment of 300 yields 1000.
    return Typeface.create(tf, (tf.weight + fontWeightAdjustment).coerceIn(1, 1000), tf.isItalic)
}

suspend fun URL.pingUrl(timeout: Duration): Result<Unit> {
    // The ping blocks, so it runs on the IO dispatcher.
    return withContext(Dispatchers.IO) {
        pingBlocking(timeout)
    }
}

fun URL.pingBlocking(timeout: Duration): Result<Unit> {
    return runCatching {
        val urlc = openConnection() as HttpURLConnection
        urlc.setRequestProperty("User-Agent", "Test")
        urlc.setRequestProperty("Connection", "close")
        urlc.connectTimeout = timeout.inWholeMilliseconds.toInt()
        urlc.readTimeout = timeout.inWholeMilliseconds.toInt()
        urlc.connect()
        // require throws here, and runCatching turns any response code outside 2xx into a failure.
        require(urlc.responseCode in 200..299) { "Response code is ${urlc.responseCode}" }
    }
}

fun <T> databaseBuilder(context: Context, klass: Class<T>, name: String?): RoomBuilder<T> {
    // Null, empty and whitespace-only names are all rejected.
    require(!name.isNullOrBlank()) {
        "Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder"
    }
    return RoomBuilder(context, klass, name)
}

// Shows the dialog already registered under the tag, or creates a new one with the given arguments.
fun showNameTagsDialog(fragment: Fragment, tag: String, name: String?, tags: String?, additionalArgs: Bundle?) {
    val args = bundleOf(
        "name" to name,
        "tags" to tags,
        "additionalArgs" to additionalArgs,
    )
    // Nothing is shown when the fragment is not added.
    if (fragment.isAdded()) {
        val manager = fragment.getParentFragmentManager()
        // This falls back to the fragment itself when its view lifecycle owner cannot be obtained.
        val owner = runCatching { fragment.getViewLifecycleOwner() }.getOrDefault(fragment)
        // An existing dialog is shown again as is, and the new args are not applied to it.
        val existing = manager.findFragmentByTag(tag) as NameTagsDialog?
        if (existing != null) {
            existing.show(manager, owner, tag)
        } else {
            NameTagsDialog::class.java.getDeclaredConstructor().newInstance().apply {
                setArguments(args)
                show(manager, owner, tag)
            }
        }
    }
}

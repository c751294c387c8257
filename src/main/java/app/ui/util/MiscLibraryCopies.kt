// Library code copied into the first commit under other names (Android's HandlerCompat and
// ResourcesFlusher, ZXing, okhttp/okio, emoji2, WorkManager, kotlinx.serialization, Retrofit, the
// Play services Task await). Moved out of MiscHelpers.kt; not built: callers use the real libraries.
package app.ui.util

import okhttp3.Headers
import java.util.TreeSet
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.LongSparseArray
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.model.WorkSpec
import com.google.android.play.core.review.ReviewManager
import com.squareup.picasso.Callback
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.modules.SerializersModule
import okhttp3.HttpUrl
import okio.Buffer
import okio.BufferedSource
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8
import java.io.IOException
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Type
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.util.EnumMap
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

@Volatile
@JvmField
var mainHandler: Handler? = null

@JvmField
var reflectedField: Field? = null

@JvmField
var reflectedFieldLookedUp = false

/**
 * Each lookup has a LookedUp flag that is set after the first attempt. A failed lookup is
 * therefore neither retried nor logged again, and its value stays null.
 */
@JvmField
var themedResourceCacheClass: Class<*>? = null

@JvmField
var themedResourceCacheClassLookedUp = false

@JvmField
var mUnthemedEntriesField: Field? = null

@JvmField
var mUnthemedEntriesFieldLookedUp = false

@JvmField
var secondReflectedField: Field? = null

@JvmField
var secondReflectedFieldLookedUp = false

/**
 * Throws SerializationException when the lookup returns null. The message uses the class's simple
 * name, or fixed text when Kotlin has none, as for anonymous classes.
 */
fun SerializersModule.serializerFor(type: Type): KSerializer<Any> =
	P.f_2.z(this, type, true)
		?: throw SerializationException(
			"Serializer for class '${P.f_2.w(type).kotlin.simpleName ?: "<local class name not available>"}' is not found.\n" +
				"Please ensure that class is marked as '@Serializable' and that the serialization compiler plugin is applied.\n"
		)

fun createConverterFactory(
	format: Za.r,
	contentType: eb.v_2,
): wb.a_2 {
	return wb.a_2(contentType, b2.j_2(format))
}

fun createHandler(looper: Looper): Handler = when {
	Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> E0.f_2.a(looper)
	else ->  kotlin.runCatching {
		// Below API 28, reflectively calls Handler's three-argument constructor with a null
		// callback and true. If that reflection fails, it logs a warning and falls back to
		// Handler(looper).
		Handler::class.java
			.getDeclaredConstructor(
				Looper::class.java,
				Handler.Callback::class.java,
				Boolean::class.javaPrimitiveType
			)
			.newInstance(looper, null, true)
	}.getOrElse { error ->
		when (error) {
			is IllegalAccessException, is InstantiationException, is NoSuchMethodException -> {
				Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", error)
				Handler(looper)
			}
			is InvocationTargetException -> {
				// An exception thrown inside the constructor is unwrapped. Unchecked causes are
				// rethrown as they are, and a checked cause is wrapped in RuntimeException.
				when (val cause = error.cause) {
					is RuntimeException -> throw cause
					is Error -> throw cause
					else -> throw RuntimeException(cause)
				}

			}
			else -> throw error
		}
	}
}

fun mainThreadHandler(): Handler {
	mainHandler?.let { return it }
	// Double-checked locking on OneDimensionalCodeWriter's class object. The null check is
	// repeated inside the lock, so two racing threads create only one handler.
	synchronized(OneDimensionalCodeWriter::class.java) {
		if (mainHandler == null) {
			mainHandler = createHandler(Looper.getMainLooper())
		}
	}
	return mainHandler!!
}

/**
 * Clears the entries held in ThemedResourceCache's private mUnthemedEntries of consumedAssets,
 * looking the class and field up by reflection only once. It returns without clearing if a lookup
 * failed, the field can't be read or its value is null.
 */
fun flushThemedResourceCache(
	consumedAssets: Any?
) {
	if (!themedResourceCacheClassLookedUp) {
		try {
			themedResourceCacheClass = Class.forName(
				"android.content.res.ThemedResourceCache"
			)
		} catch (e: ClassNotFoundException) {
			Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", e)
		}
		themedResourceCacheClassLookedUp = true
	}

	val cacheClass = themedResourceCacheClass ?: return

	if (!mUnthemedEntriesFieldLookedUp) {
		try {
			mUnthemedEntriesField = cacheClass.getDeclaredField("mUnthemedEntries")
			mUnthemedEntriesField!!.isAccessible = true
		} catch (e: NoSuchFieldException) {
			Log.e("ResourcesFlusher", "Could not retrieve ThemedResourceCache#mUnthemedEntries field", e)
		}
		mUnthemedEntriesFieldLookedUp = true
	}

	val unthemedEntriesField = mUnthemedEntriesField ?: return

	val cacheEntry : LongSparseArray<Any> = try {
		unthemedEntriesField.get(consumedAssets) as LongSparseArray<Any>?
	} catch (e: IllegalAccessException) {
		Log.e("ResourcesFlusher", "Could not retrieve value from ThemedResourceCache#mUnthemedEntries", e)
		return
	} ?: return
	cacheEntry.clear()
}

fun WorkSpec.generationalId(): WorkGenerationalId = WorkGenerationalId(id, generation)

/**
 * Writes runs of alternating values from start and returns their total length. Runs 2, 1, 3 from
 * index 0 with true write T T F T T T and return 6. The array must have room, or
 * ArrayIndexOutOfBoundsException is thrown.
 */
fun BooleanArray.fillRuns(start: Int, runs: IntArray, initialValue: Boolean): Int {
	var idx = start
	var colour = initialValue
	var runLength = 0
	for (currentRunLength in runs) {
		for (i in 0 until currentRunLength) {
			this[idx++] = colour
		}
		runLength += currentRunLength
		colour = !colour
	}
	return runLength
}

/**
 * Writes the trie node for the keys trie[from until to], starting at byte [start] of each key,
 * into [buffer]; child nodes are placed after the node and referenced by negative offsets.
 */
fun writeTrieRecursive(
	base: Long,
	buffer: Buffer,
	start: Int,
	trie: ArrayList<ByteString>,
	from: Int,
	to: Int,
	value: ArrayList<Int>
) {
	require(from < to)
	for (i in from until to) {
		require(!(trie[i].size < start))
	}

	var from = from
	var prefixLength = start
	var prefix = trie[from]
	val last = trie[to - 1]

	var matchingValue = -1
	// A key that ends exactly at start is this node's own value and leaves the range. Keys must be
	// ordered so that such a key comes first and keys sharing a byte are adjacent.
	if (prefixLength == prefix.size) {
		matchingValue = value[from]
		from++
		prefix = trie[from]
	}

	// If the first and last key differ at this byte, the node branches on it. Otherwise all keys
	// share an infix, which the else branch writes.
	if (prefix[prefixLength] != last[prefixLength]) {
		var selectorCount = 1
		for (i in from + 1 until to) {
			if (trie[i - 1][prefixLength] != trie[i][prefixLength]) {
				selectorCount++
			}
		}

		// This is the int index where the children will start: the ints already in buffer, plus
		// base, two header ints, and a label and a slot per selector. With base 0, an empty buffer
		// and 3 selectors it is 8.
		val trieBytes =
			buffer.size / Integer.BYTES +
				base + 2 + selectorCount * 2
		buffer.writeInt(selectorCount)
		buffer.writeInt(matchingValue)

		for (i in from until to) {
			val labelCharacter = trie[i][prefixLength]
			if (i == from || labelCharacter != trie[i - 1][prefixLength]) {
				buffer.writeInt(labelCharacter.toInt() and 0xff)
			}
		}

		val trieBuffer = Buffer()
		var trieFrom = from

		while (trieFrom < to) {
			val rangeStart = trieFrom
			val labelCharacter = trie[trieFrom][prefixLength]
			trieFrom++
			while (trieFrom < to && labelCharacter == trie[trieFrom][prefixLength]) {
				trieFrom++
			}
			val rangeEnd = trieFrom
			// A lone key ending right after this byte gets its value in the slot; any other group
			// gets an offset to a child written into trieBuffer.
			if ((rangeStart + 1) == rangeEnd &&
				prefixLength + 1 == trie[rangeStart].size) {
				val valueToWrite = value[rangeStart]

				buffer.writeInt(valueToWrite)
			} else {
				val result = trieBytes +
					trieBuffer.size / Integer.BYTES

				buffer.writeInt(-1 * result.toInt())
				writeTrieRecursive(
					base = trieBytes,
					buffer = trieBuffer,
					start = prefixLength + 1,
					trie = trie,
					from = rangeStart,
					to = rangeEnd,
					value = value
				)
			}
		}

		buffer.writeAll(trieBuffer)
	} else {
		val infixStart = prefixLength
		// The infix is the run that the first and last key share from prefixLength on. For abcx
		// and abcy from 0 it is abc, of length 3, and the child then branches on x and y.
		var infixEnd = minOf(prefix.size, last.size)
		for (i in prefixLength until infixEnd) {
			if (prefix[i] != last[i]) {
				infixEnd = i
				break
			}
		}
		val infixLength = infixEnd - infixStart

		val trieBytes =
			buffer.size / Integer.BYTES +
				base + 2 + infixLength + 1

		buffer.writeInt(-infixLength)
		buffer.writeInt(matchingValue)

		while (prefixLength < infixEnd) {
			buffer.writeInt(prefix[prefixLength].toInt() and 0xff)
			prefixLength++
		}

		if (from + 1 == to) {
			// With one key left, the infix must reach the key's end, otherwise check throws
			// IllegalStateException.
			check(!(infixEnd != trie[from].size))

			buffer.writeInt(value[from])

		} else {
			val trieBuffer = Buffer()
			// trieBuffer is still empty, so the child starts right after this node's header, infix
			// and slot.
			val result = trieBytes +
				trieBuffer.size / Integer.BYTES

			buffer.writeInt(-1 * result.toInt())
			writeTrieRecursive(
				base = trieBytes,
				buffer = trieBuffer,
				start = prefixLength,
				trie = trie,
				from = from,
				to = to,
				value = value
			)
			buffer.writeAll(trieBuffer)
		}
	}
}

/**
 * The key is the MD5 of the URL text, written as 32 lowercase hex characters.
 */
fun cacheKey(url: HttpUrl): String =
	url.toString().encodeUtf8().md5().hex()

@Throws(IOException::class)
fun readMetadata(buffer: MappedByteBuffer): i1.b_2 {
	// A duplicate has its own position and byte order, so the caller's buffer is left as it was.
	val data = buffer.duplicate()
	data.order(ByteOrder.BIG_ENDIAN)
	// Skips 4 bytes, reads the unsigned table count, then skips 6 more. Each 16-byte record below
	// gives a tag and, after 4 skipped bytes, an unsigned offset.
	data.position(data.position() + 4)
	val tableCount = data.short.toInt() and 0xffff
	if (tableCount > 100) {
		throw IOException("Cannot read metadata.")
	}
	data.position(data.position() + 6)
	var metaOffset = -1L
	for (i in 0 until tableCount) {
		val tag = data.int
		data.position(data.position() + 4)
		val offset = data.int.toLong() and 0xffffffffL
		data.position(data.position() + 4)
		// 'meta' table tag
		if (tag == 1835365473) {
			metaOffset = offset
			break
		}
	}
	if (metaOffset != -1L) {
		data.position(data.position() + (metaOffset - data.position()).toInt())
		data.position(data.position() + 12)
		// After 12 skipped bytes comes the group count. Each 12-byte entry holds a tag, an offset
		// from the start of the meta table and a third int that is skipped.
		val groupCount = data.int.toLong() and 0xffffffffL
		var i = 0
		while (i < groupCount) {
			val tag = data.int
			val offset = data.int.toLong() and 0xffffffffL
			data.int
			// 'Emji' or 'emji' group tag
			if (tag == 1164798569 || tag == 1701669481) {
				data.position((offset + metaOffset).toInt())
				val metadata = i1.b_2(3)
				// The group is read little-endian, and the returned buffer keeps that order.
				data.order(ByteOrder.LITTLE_ENDIAN)
				val rootOffset = data.position() + data.getInt(data.position())
				metadata.e0 = data
				metadata.X = rootOffset
				metadata.Y = rootOffset - data.getInt(rootOffset)
				metadata.Z = (metadata.e0 as ByteBuffer).getShort(metadata.Y).toInt()
				return metadata
			}
			i++
		}
	}
	throw IOException("Cannot read metadata.")
}

@Throws(IOException::class)
fun readInt(source: BufferedSource): Int {
	try {
		val result = source.readDecimalLong()
		val line = source.readUtf8LineStrict(Long.MAX_VALUE)
		// The number must fill the rest of its line. 42 then a newline gives 42, while 42 then a
		// space fails with expected an int but was "42 ". A missing newline throws EOFException.
		if (result < 0L || result > Int.MAX_VALUE || line.isNotEmpty()) {
			throw IOException("expected an int but was \"$result$line\"")
		}
		return result.toInt()
	} catch (e: NumberFormatException) {
		throw IOException(e.message)
	}
}

suspend fun ReviewManager.requestReview() = runTask(requestReviewFlow())

/**
 * If task.h() is true, the coroutine resumes at once: with task.g() when task.i() is true,
 * otherwise with task.f() as the failure. If not, the callbacks given to c and b resume it later.
 * Cancelling only abandons the wait, because the cancellation handler is empty.
 */
suspend fun <T> runTask(task: X6.n_2<T>): T =
	suspendCancellableCoroutine { continuation ->
		continuation.invokeOnCancellation { }
		if (task.h()) {
			continuation.resumeWith(
				if (task.i()) Result.success(task.g()) else Result.failure(task.f()!!)
			)
		} else {
			val executor = X6.i_2.a
			task.c(executor) { continuation.resume(it) }
			task.b(executor) { continuation.resumeWithException(it) }
		}
	}

/**
 * Q draws the modules from encode into a Y8.b_2 at least 200 wide and always 200 high, passing
 * each true module to output.g as a column multiple wide. For example, 95 modules with margin 10
 * give fullWidth 105, outputWidth 200, multiple 1 and a left padding of 52.
 */
abstract class OneDimensionalCodeWriter : V8.d_2 {

	override fun Q(contents: String, format: Int, hints: EnumMap<V8.a_2, Any>): Y8.b_2 {
		if (contents.isEmpty()) {
			throw IllegalArgumentException("Found empty contents")
		}
		val defaultMargin = getDefaultMargin()
		// A MARGIN hint is parsed from its text, so a non-numeric value throws
		// NumberFormatException.
		val sidesMargin =
			if (hints.containsKey(V8.a_2.MARGIN)) hints[V8.a_2.MARGIN]!!.toString().toInt() else defaultMargin
		val code = encode(contents)
		val inputWidth = code.size
		val fullWidth = inputWidth + sidesMargin
		val outputWidth = maxOf(200, fullWidth)
		val outputHeight = maxOf(1, 200)
		val multiple = outputWidth / fullWidth
		var leftPadding = (outputWidth - inputWidth * multiple) / 2
		val output = Y8.b_2(outputWidth, outputHeight)
		var inputX = 0
		while (inputX < inputWidth) {
			if (code[inputX]) {
				output.g(leftPadding, 0, multiple, outputHeight)
			}
			inputX++
			leftPadding += multiple
		}
		return output
	}

	open fun getDefaultMargin(): Int = 10

	abstract fun encode(contents: String): BooleanArray
}

/**
 * Collects the comma-separated names of every Vary header, trimmed, into a case-insensitive set,
 * so Accept-Encoding and accept-encoding count once. With no Vary header it returns an empty set.
 */
fun Headers.varyFields(): Set<String> {
	var result: MutableSet<String>? = null
	for (i in 0 until size) {
		if (!"Vary".equals(name(i), ignoreCase = true)) {
			continue
		}
		val value = value(i)
		if (result == null) {
			result = TreeSet(String.CASE_INSENSITIVE_ORDER)
		}
		for (varyField in value.split(',')) {
			result.add(varyField.trim())
		}
	}
	return result ?: emptySet()
}

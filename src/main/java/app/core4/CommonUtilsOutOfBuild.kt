/*
 * Holds an abstract curve-fit contract with a factory that picks a fit by kind, a font matcher and
 * two font loaders that stage data in a temporary file, helpers for futures and Failure results, a
 * mapping from credential error type strings to exceptions, an image reader factory, and decoders
 * for the protobuf wire format. The decoders share one register object: each call returns the
 * offset just past what it read and leaves its value in a register field (an Int in a, a Long in
 * b, an object in c). A caller must read that field right after the call, before the next decode
 * overwrites it. Message and group decoders pass each new message through the given schema and
 * reuse the same varint helpers, so nested data is read recursively.
 */
package app.core4

// The parts of CommonUtils that are not in the build: copies of library internals (curve fits,
// font matching, protobuf decoding, credential errors, image readers), which callers take from the
// real libraries, and the rewarded-dialog helpers, whose types are not
// in the build yet. They join CommonUtils (CommonUtils.kt) as those parts come in.

import android.app.PendingIntent
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.media.ImageReader
import android.os.Build
import androidx.core.location.altitude.impl.proto.d_2
import apierrors.ResolvableApiException
import app.core3.ImageReaderWrapper
import app.dialog.MessageDialog
import app.lifecycle2.AppLifecycleTracker
import bundles.bundleOf
import callbacks.FunctionAdapter
import com.google.android.gms.internal.wearable.H_2
import com.google.android.gms.internal.wearable.P_2
import com.google.android.gms.internal.wearable.T_2
import com.google.android.gms.internal.wearable.g_2
import com.google.android.gms.internal.wearable.q_2
import com.google.android.gms.internal.wearable.s_2
import compat.SystemServices
import credentialerrors.CreateCredentialCustomException
import credentialerrors.CreateCredentialException
import curvefit.ConstantCurveFit
import curvefit.LinearCurveFit
import curvefit.MonotonicCurveFit
import domerrors.DomError
import fontprovider.FontInfo
import fontresources.FontFamilyEntry
import fonts.LruCache
import fragment.Fragment
import fragment.FragmentActivity
import app.routing.ResultCallbackAdapter
import helpers.ConnectivityChecker
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import levels.Level
import levels.LevelTarget
import locationsettings.LocationRequestBuilder
import locationsettings.LocationSettingsRequest
import locationsettings.LocationSettingsResponse
import parsing.FrameworkClassParsingException
import publickeyerrors.CreatePublicKeyCredentialDomException
import results.Failure
import settings.SettingsClient
import settingscalls.CheckSettingsAction
import taskawait.await
import taskcalls.TaskApiCall
import kotlin.time.Duration
import kotlin.time.DurationUnit

/**
 * Subclasses supply only the curve-fit operations; the font loaders are open with working
 * defaults, and every other helper lives in the companion and needs no instance.
 */
abstract class CommonUtils {

    constructor() {
        ConcurrentHashMap<Any, Any>()
    }

    constructor(variant: Int)

    abstract fun getKnots(): DoubleArray

    abstract fun evaluate(v: Double): Double

    /**
     * Results are written into the array passed in rather than returned, so the caller owns and
     * sizes the buffer.
     */
    abstract fun computeDerivatives(v: Double, vArr: DoubleArray?): Unit

    abstract fun computeSecondDerivatives(v: Double, vArr: DoubleArray?): Unit

    abstract fun computeFloatValues(v: Double, fArr: FloatArray): Unit

    /**
     * Scores every font against the style and returns the lowest score, so an empty array gives
     * null. Bit 0 of style picks a target weight of 700 over 400, and bit 1 asks for italic. The
     * score is 1 for an italic mismatch plus twice the weight gap, so any weight difference
     * outweighs the italic flag. Example: with style 3 (bold italic), a 600 italic font scores 200
     * and a 700 upright font scores 1, so the upright bold wins.
     */
    fun findBestFont(
        fonts: Array<FontInfo>,
        style: Int
    ): FontInfo? {
        // Weight and italic flag are read through this helper, not from the FontInfo directly.
        val fontStyles = LruCache(21)
        val targetWeight = if ((style and 1) == 0) 400 else 700
        val italic = (style and 2) != 0
        var best: FontInfo? = null
        var bestScore = Int.MAX_VALUE
        var index = 0
        val length = fonts.size
        while (index < length) {
            val font = fonts[index]
            val weight = fontStyles.getWeight(font)
            val isItalic = fontStyles.isItalic(font)
            val score = (if (isItalic == italic) 0 else 1) + 2 * kotlin.math.abs(weight - targetWeight)
            // The null check admits the first font unconditionally, and the strict comparison
            // keeps the earliest font among equal scores.
            if (best == null || bestScore > score) {
                best = font
                bestScore = score
            }
            index++
        }
        return best
    }

    /**
     * createFontFromFiles and createFontFromFamily have no default; createFontFromStream and
     * createFontFromResources below can be overridden.
     */
    abstract fun createFontFromFiles(
        context: Context,
        fonts: Array<FontInfo>,
        style: Int
    ): Typeface?

    abstract fun createFontFromFamily(context: Context, entry: FontFamilyEntry,
        resources: Resources, style: Int): Typeface?

    open fun createFontFromStream(context: Context, stream: InputStream): Typeface? {
        // The typeface is built from a file path, so the stream is first copied to a temporary
        // file. No temporary file, a failed copy, or a RuntimeException while creating the
        // typeface all give null.
        val cacheFile = ConnectivityChecker.createTempFile(context) ?: return null
        try {
            if (ConnectivityChecker.copyStreamToFile(cacheFile, stream)) {
                return android.graphics.Typeface.createFromFile(cacheFile.path)
            }
            return null
        } catch (e: RuntimeException) {
            return null
        }
        finally {
            // Runs on every path, including the successful return, so the temporary file is
            // removed only after createFromFile has returned.
            cacheFile.delete()
        }
    }

    open fun createFontFromResources(
        context: Context,
        resources: Resources?,
        resourceId: Int,
        path: String?,
        style: Int
    ): Typeface? {
        // Same temp-file flow as createFontFromStream, but the bytes come from the resource with
        // the given id.
        val cacheFile = ConnectivityChecker.createTempFile(context) ?: return null
        try {
            if (ConnectivityChecker.copyResourceToFile(cacheFile, resources, resourceId)) {
                return android.graphics.Typeface.createFromFile(cacheFile.path)
            }
            return null
        } catch (e: RuntimeException) {
            return null
        }
        finally {
            cacheFile.delete()
        }
    }


    companion object {
        fun createSpline(kind: Int, times: DoubleArray, values: Array<DoubleArray>): CommonUtils {
            // A single time point forces the constant fit whatever kind was asked. Otherwise kind
            // 0 gives a monotonic fit and every other kind a linear one. Example: one time with
            // kind 0 resolves to 2 and returns a constant fit.
            val resolvedKind = if (times.size == 1) 2 else kind

            when (resolvedKind) {
                0 -> return MonotonicCurveFit(times, values)
                2 -> {
                    val constant = ConstantCurveFit()
                    // Only the first sample is kept, so kind 2 with several times ignores the
                    // rest; times and values must not be empty, or indexing throws.
                    val time = times[0]
                    val value = values[0]
                    constant.time = time
                    constant.value = value
                    return constant
                }
                else -> {
                    val spline = LinearCurveFit()
                    // The width of the first value row sets the size of the linear fit's buffer.
                    val length = values[0].size
                    spline.buffer = DoubleArray(length)
                    spline.times = times
                    spline.values = values

                    if (length > 2) {
                        var previousX = 0.0
                        var previousY = 0.0
                        var index = 0
                        while (index < times.size) {
                            val x = values[index][0]
                            // distance to the previous point; the result is not used
                            if (index > 0) {
                                Math.hypot(x - previousX, x - previousY)
                            }
                            index++
                            previousX = x
                            previousY = previousX
                        }
                    }
                    return spline
                }
            }
        }


        /**
         * Blocks until the future completes. Each InterruptedException is swallowed and get() is
         * retried, so an interrupt cannot cut the wait short. Other exceptions thrown by get()
         * reach the caller.
         */
        fun getUninterruptibly(future: Future<*>): Any? {
            var interrupted = false
            try {
                while (true) {
                    try {
                        return future.get()
                    } catch (e: InterruptedException) {
                        interrupted = true
                    }
                }
            } finally {
                // The interrupt flag is restored once, after the wait, so code further up still
                // sees that an interrupt happened.
                if (interrupted) {
                    Thread.currentThread().interrupt()
                }
            }
        }

        /**
         * Rethrows the exception carried by a Failure; any other value, null included, passes
         * without effect.
         */
        fun throwIfFailed(obj: Any?) {
            if (obj is Failure) {
                throw (obj as Failure).exception
            }
        }

        fun createFailure(exception: Throwable): Failure {
            return Failure(exception)
        }


        /**
         * Matches the full type string exactly against a fixed table of DOM error names under the
         * public-key creation prefix. A match becomes an exception built by createFromDomError. A
         * string outside the table throws FrameworkClassParsingException, which the catch turns
         * into a custom exception that keeps the original type and message.
         */
        fun mapDomExceptionType(type: String, message: String): CreateCredentialException {
            return try {
                // Built before matching and handed to createFromDomError as the fallback; it
                // carries the same DomError code as the unknown-error entry in the table.
                val fallbackException = CreatePublicKeyCredentialDomException(DomError(26), null)
                val domError = when (type) {
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ABORT_ERROR" -> DomError(0)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_CONSTRAINT_ERROR" -> DomError(1)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_CLONE_ERROR" -> DomError(2)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_ERROR" -> DomError(3)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ENCODING_ERROR" -> DomError(4)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_HIERARCHY_REQUEST_ERROR" -> DomError(5)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_IN_USE_ATTRIBUTE_ERROR" -> DomError(6)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_CHARACTER_ERROR" -> DomError(7)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_MODIFICATION_ERROR" -> DomError(8)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_NODE_TYPE_ERROR" -> DomError(9)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_STATE_ERROR" -> DomError(10)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NAMESPACE_ERROR" -> DomError(11)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NETWORK_ERROR" -> DomError(12)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NO_MODIFICATION_ALLOWED_ERROR" -> DomError(13)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_ALLOWED_ERROR" -> DomError(14)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_FOUND_ERROR" -> DomError(15)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_READABLE_ERROR" -> DomError(16)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_SUPPORTED_ERROR" -> DomError(17)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPERATION_ERROR" -> DomError(18)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPT_OUT_ERROR" -> DomError(19)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_QUOTA_EXCEEDED_ERROR" -> DomError(20)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_READ_ONLY_ERROR" -> DomError(21)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SECURITY_ERROR" -> DomError(22)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SYNTAX_ERROR" -> DomError(23)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TIMEOUT_ERROR" -> DomError(24)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TRANSACTION_INACTIVE_ERROR" -> DomError(25)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_UNKNOWN_ERROR" -> DomError(26)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_VERSION_ERROR" -> DomError(27)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_WRONG_DOCUMENT_ERROR" -> DomError(28)
                    else -> throw FrameworkClassParsingException()
                }
                // A FrameworkClassParsingException raised inside this factory call is caught below
                // as well and also ends as a custom exception.
                ConnectivityChecker.createFromDomError(domError, message, fallbackException) as CreateCredentialException
            } catch (ex: FrameworkClassParsingException) {
                CreateCredentialCustomException(message, type)
            }
        }

        /**
         * Arguments go straight to ImageReader.newInstance, so its checks on size, format and
         * image count apply, and the reader comes back inside the wrapper type.
         */
        fun createImageReader(width: Int, height: Int, format: Int, maxImages: Int): ImageReaderWrapper {
            val reader = ImageReader.newInstance(width, height, format, maxImages)
            return ImageReaderWrapper(reader)
        }

        /**
         * Each of the three reset helpers sets one level of the target to Level.ZERO and leaves
         * the other two as they were.
         */
        fun resetStart(target: LevelTarget) {
            target.setStartLevel(Level.ZERO)
        }

        fun resetEnd(target: LevelTarget) {
            target.setEndLevel(Level.ZERO)
        }

        fun resetMiddle(target: LevelTarget) {
            target.setMiddleLevel(Level.ZERO)
        }

        /**
         * Reads a length-delimited field: a varint length followed by that many bytes. The result
         * is stored in registers.c, and the return value is the offset just past the payload.
         * Example: bytes 03 41 42 43 at position 0 give length 3, payload offset 1, and a return
         * value of 4.
         */
        @Throws(s_2::class)
        fun decodeBytes(bytes: ByteArray, position: Int, registers: d_2): Int {
            val offset = decodeVarint32(bytes, position, registers)
            val length = registers.a
            // A negative length comes from a varint of 2^31 or more and is rejected before the
            // bounds check.
            if (length < 0) {
                throw s_2.b()
            }
            // The bound here is the end of the array, not a caller-supplied limit.
            if (length > bytes.size - offset) {
                throw s_2.d()
            }
            if (length == 0) {
                // An empty payload stores g_2.Y instead of calling g_2.m.
                registers.c = g_2.Y
                return offset
            }
            registers.c = g_2.m(bytes, offset, length)
            return offset + length
        }

        // little-endian 32-bit value
        fun decodeFixed32(position: Int, bytes: ByteArray): Int {
            // Each byte is masked with 0xff so a negative Byte does not sign-extend ones into the
            // upper bits. Example: bytes 01 02 03 04 give 0x04030201. The caller must ensure that
            // four bytes exist from position.
            val b0 = bytes[position].toInt() and 0xff
            val b1 = bytes[position + 1].toInt() and 0xff
            val b2 = bytes[position + 2].toInt() and 0xff
            return ((bytes[position + 3].toInt() and 0xff) shl 24) or ((b1 shl 8) or b0 or (b2 shl 16))
        }

        /**
         * Makes a new message from the schema, lets mergeGroupField fill it up to the end-group
         * tag, hands it to schema.a, and leaves it in registers.c. It returns the offset after the
         * group.
         */
        fun decodeGroupField(schema: P_2, bytes: ByteArray, position: Int, limit: Int, endGroup: Int, registers: d_2): Int {
            val message = schema.b()
            val offset = mergeGroupField(message, schema, bytes, position, limit, endGroup, registers)
            schema.a(message)
            registers.c = message
            return offset
        }

        /**
         * Decodes a run of embedded messages that repeat one tag and appends each to list; the
         * first message's tag has already been consumed by the caller.
         */
        @Throws(s_2::class)
        fun decodeMessageList(schema: P_2, tag: Int, bytes: ByteArray, position: Int, limit: Int, list: q_2<Any?>,
                registers: d_2): Int {
            val message = schema.b()
            var offset = mergeMessageField(message, schema, bytes, position, limit, registers)
            schema.a(message)
            registers.c = message
            list.add(message)
            // keep reading while the next field has the same tag
            while (offset < limit) {
                // The following tag is read only to compare it. On a mismatch, offset still points
                // at that tag, so the caller reads it again as the next field.
                val next = decodeVarint32(bytes, offset, registers)
                if (tag != registers.a) {
                    break
                }
                val nextMessage = schema.b()
                offset = mergeMessageField(nextMessage, schema, bytes, next, limit, registers)
                schema.a(nextMessage)
                registers.c = nextMessage
                list.add(nextMessage)
            }
            return offset
        }

        fun decodePackedList(bytes: ByteArray, position: Int, list: q_2<*>?, registers: d_2): Int {
            // a non-null list never has the expected element type
            if (list != null) {
                throw ClassCastException()
            }
            val offset = decodeVarint32(bytes, position, registers)
            val end = registers.a + offset
            if (offset < end) {
                decodeVarint32(bytes, offset, registers)
                throw NullPointerException()
            }
            if (offset != end) {
                throw s_2.d()
            }
            return offset
        }

        @Throws(s_2::class)
        fun decodeUnknownField(tag: Int, bytes: ByteArray, position: Int, limit: Int, unknownFields: T_2, registers: d_2): Int {
            var offset = position
            // The field number is the tag shifted right by three, and number zero is rejected
            // whatever the wire type.
            if (tag ushr 3 == 0) {
                throw s_2("Protocol message contained an invalid tag (zero).")
            }
            when (tag and 7) {
                0 -> {
                    // The value may use all 64 bits, so the Long decoder and registers.b are used
                    // here.
                    val next = decodeVarint64(bytes, offset, registers)
                    unknownFields.b(tag, registers.b)
                    return next
                }
                1 -> {
                    // Eight bytes are read without a check against limit; the offset then advances
                    // by exactly eight.
                    unknownFields.b(tag, decodeFixed64(offset, bytes))
                    offset += 8
                    return offset
                }
                2 -> {
                    val start = decodeVarint32(bytes, offset, registers)
                    val length = registers.a
                    if (length < 0) {
                        throw s_2.b()
                    }
                    if (length > bytes.size - start) {
                        throw s_2.d()
                    }
                    // Uses the same length checks as decodeBytes, with g_2.Y again standing in for
                    // an empty payload.
                    unknownFields.b(tag, if (length == 0) g_2.Y else g_2.m(bytes, start, length))
                    return start + length
                }
                3 -> {
                    // The matching end tag has the same field number with wire type 4. Example:
                    // tag 0x0B (field 1, type 3) expects end tag 0x0C.
                    val endTag = (tag and 7.inv()) or 4
                    val group = T_2.a()
                    var groupTag = 0
                    // Nested fields are decoded recursively into a fresh T_2, so groups inside
                    // groups work, until the matching end tag is read.
                    while (offset < limit) {
                        offset = decodeVarint32(bytes, offset, registers)
                        groupTag = registers.a
                        if (groupTag == endTag) {
                            break
                        }
                        offset = decodeUnknownField(groupTag, bytes, offset, limit, group, registers)
                    }
                    // Running out of input at limit without the end tag, or decoding past limit,
                    // fails instead of storing a partial group.
                    if (offset > limit || groupTag != endTag) {
                        throw s_2.c()
                    }
                    unknownFields.b(tag, group)
                    return offset
                }
                5 -> {
                    // The 32-bit value is stored as an Int, and the offset advances by four.
                    unknownFields.b(tag, decodeFixed32(offset, bytes))
                    offset += 4
                    return offset
                }
                else -> throw s_2("Protocol message contained an invalid tag (zero).")
            }
        }

        fun decodeVarint32(bytes: ByteArray, position: Int, registers: d_2): Int {
            // A byte with its top bit clear is non-negative as a signed Byte and is a complete
            // one-byte varint. Example: 0x05 gives 5 and returns position + 1.
            val next = position + 1
            val first = bytes[position]
            if (first >= 0) {
                registers.a = first.toInt()
                return next
            }
            return decodeVarint32Tail(first.toInt(), bytes, next, registers)
        }

        // continues a varint whose first byte had the continuation bit set
        fun decodeVarint32Tail(firstByte: Int, bytes: ByteArray, position: Int, registers: d_2): Int {
            // Decodes seven bits per byte, lowest group first, for up to five bytes. position
            // points just after the first byte. Example: first byte 0xAC and second byte 0x02 give
            // 0x2C or (2 shl 7) = 300, and the method returns position + 1.
            val second = bytes[position]
            var offset = position + 1
            var value = firstByte and 0x7f
            val shifted: Int
            if (second >= 0) {
                // The second byte has its top bit clear, so it can be shifted without masking.
                shifted = second.toInt() shl 7
            } else {
                val twoBytes = value or ((second.toInt() and 0x7f) shl 7)
                val afterThird = position + 2
                val third = bytes[offset]
                if (third >= 0) {
                    registers.a = twoBytes or (third.toInt() shl 14)
                    return afterThird
                }
                value = twoBytes or ((third.toInt() and 0x7f) shl 14)
                offset = position + 3
                val fourth = bytes[afterThird]
                if (fourth < 0) {
                    val fourBytes = value or ((fourth.toInt() and 0x7f) shl 21)
                    var cursor = position + 4
                    val fifth = bytes[offset]
                    if (fifth >= 0) {
                        // Only the low four bits of the fifth byte fit in an Int after the shift
                        // by 28; higher bits fall off.
                        registers.a = fourBytes or (fifth.toInt() shl 28)
                        return cursor
                    }
                    // A fifth byte with its top bit set means more bytes follow. They cannot
                    // change a 32-bit result, so they are only skipped. The skip loop has no
                    // bound, so unterminated input runs off the array and throws.
                    val result = fourBytes or ((fifth.toInt() and 0x7f) shl 28)
                    var end: Int
                    // skip the remaining bytes of an over-long varint
                    while (true) {
                        end = cursor + 1
                        if (bytes[cursor] >= 0) {
                            break
                        }
                        cursor = end
                    }
                    registers.a = result
                    return end
                }
                shifted = fourth.toInt() shl 21
            }
            registers.a = value or shifted
            return offset
        }

        fun decodeVarintList(bytes: ByteArray, position: Int, list: q_2<*>?, registers: d_2) {
            // a non-null list never has the expected element type
            if (list != null) {
                throw ClassCastException()
            }
            decodeVarint32(bytes, position, registers)
            throw NullPointerException()
        }

        fun decodeVarint64(bytes: ByteArray, position: Int, registers: d_2): Int {
            // Uses the same seven-bit scheme as decodeVarint32 with no byte cap, and stores the
            // Long result in registers.b.
            val first = bytes[position].toLong()
            val next = position + 1
            if (first >= 0L) {
                registers.b = first
                return next
            }
            var offset = position + 2
            var current = bytes[next]
            // The second byte is merged before the loop tests it, so a two-byte varint never
            // enters the loop. Example: 0x96 0x01 gives 22 or (1 shl 7) = 150 and returns position
            // + 2.
            var value = (first and 0x7fL) or ((current.toInt() and 0x7f).toLong() shl 7)
            var shift = 7
            while (current < 0) {
                current = bytes[offset]
                shift += 7
                value = value or ((current.toInt() and 0x7f).toLong() shl shift)
                offset++
            }
            registers.b = value
            return offset
        }

        fun mergeGroupField(message: Any?, schema: P_2, bytes: ByteArray, position: Int, limit: Int, endGroup: Int,
                registers: d_2): Int {
            // The schema must be an H_2, or the cast throws ClassCastException; endGroup is passed
            // on so parsing stops at the matching end tag.
            val offset = (schema as H_2).q(message, bytes, position, limit, endGroup, registers)
            registers.c = message
            return offset
        }

        @Throws(s_2::class)
        fun mergeMessageField(message: Any?, schema: P_2, bytes: ByteArray, position: Int, limit: Int, registers: d_2): Int {
            // The length prefix is read inline: one byte on the fast path, otherwise the rest
            // comes from decodeVarint32Tail.
            var offset = position + 1
            var length = bytes[position].toInt()
            if (length < 0) {
                offset = decodeVarint32Tail(length, bytes, offset, registers)
                length = registers.a
            }
            // Unlike decodeBytes, the message must fit within limit, not just within the array.
            // Example: with limit 10, position 0 and prefix 0x05, offset is 1 and the schema
            // parses bytes 1 to 6.
            if (length < 0 || length > limit - offset) {
                throw s_2.d()
            }
            val end = length + offset
            // The schema sees exactly the bytes from offset up to end, so it cannot read into the
            // following field.
            schema.d(message, bytes, offset, end, registers)
            registers.c = message
            return end
        }

        // little-endian 64-bit value
        fun decodeFixed64(position: Int, bytes: ByteArray): Long {
            // Uses the same masking as decodeFixed32, applied to eight bytes, with byte 0 lowest;
            // the caller must ensure those eight bytes exist.
            return (bytes[position].toLong() and 0xffL) or
                ((bytes[position + 1].toLong() and 0xffL) shl 8) or
                ((bytes[position + 2].toLong() and 0xffL) shl 16) or
                ((bytes[position + 3].toLong() and 0xffL) shl 24) or
                ((bytes[position + 4].toLong() and 0xffL) shl 32) or
                ((bytes[position + 5].toLong() and 0xffL) shl 40) or
                ((bytes[position + 6].toLong() and 0xffL) shl 48) or
                ((bytes[position + 7].toLong() and 0xffL) shl 56)
        }

    }

}

/*
 * Rebuilds Parcelable objects from an Android Parcel, with one Parcelable.Creator class serving
 * many result types chosen by the integer kind fixed at construction (0 through 28, plus a
 * fallback for any other value). Most kinds read a length-delimited object:
 * ConnectivityChecker.readHeader gives the end position, a loop reads one int header per field and
 * switches on its low 16 bits, the matching ConnectivityChecker reader consumes the value, and
 * finishHeader is called with the same end before the result is built. A few kinds read raw values
 * in a fixed order with Parcel's own methods instead. newArray uses the same kind to allocate a
 * null-filled array of the matching type, so both methods must agree on each kind's meaning.
 */
package app.parcel

import values.IntValueParcel
import values.StringPairParcel
import files.FileUriParcel
import files.LabeledPairParcel
import config.AdsConfigParcel
import config.BundleParcel
import config.CodeParcel
import config.NamePairParcel
import config.NamedIntParcel
import config.SettingsParcel
import geometry.FloatListParcel
import layout.IntArrayFlagParcel
import layout.IntFlagParcel
import bytes.BytesHolder
import options.OptionsParcel
import reader.ConnectivityChecker

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import java.io.File
import java.util.ArrayList

/**
 * Shared creator for several parcelable types; [kind] selects the type that is read or allocated.
 */
class ParcelCreator(@JvmField val kind: Int) : Parcelable.Creator<Any>
{
    /**
     * Reads one object for this creator's kind. In every tagged kind, a field that never appears
     * keeps its initial default (0, false or null), and a field id that appears twice is
     * overwritten by its later value. Any id a branch does not list goes to skipUnknownField.
     */
    override fun createFromParcel(parcel: Parcel) : Any
    {
        // Each branch returns directly. Any kind outside 0 through 28, negative values included,
        // reaches the else branch.
        when(kind)
        {
            // Kind 0 holds one field: id 1, a typed list read with ShortPairParcel.CREATOR. If the
            // id never appears, the list stays null and is passed as null.
            0->{
                // The returned value is compared against dataPosition as the loop's stopping
                // point, so it is the position where this object's fields end.
                val end = ConnectivityChecker.readHeader(parcel)
                var items: ArrayList<ShortPairParcel?>? = null
                while (parcel.dataPosition() < end) {
                    val h = parcel.readInt()
                    when (h.toChar()) {
                        '\u0001' -> items = ConnectivityChecker.readTypedList(parcel, h, ShortPairParcel.CREATOR)
                        else -> ConnectivityChecker.skipUnknownField(parcel, h)
                    }
                }
                // Runs only after the position has reached or passed end, with the same end the
                // loop used.
                ConnectivityChecker.finishHeader(parcel, end)
                return ShortPairListParcel(items)
            }
            // Kind 1 holds three fields: id 1 is an int code, and ids 2 and 3 are shorts stored in
            // full int slots.
            1->{
                val end = ConnectivityChecker.readHeader(parcel)
                var pairCode = 0
                var first: Short = 0
                var second: Short = 0
                while (parcel.dataPosition() < end) {
                    val h = parcel.readInt()
                    when (h.toChar()) {
                        '\u0001' -> pairCode = ConnectivityChecker.readIntField(parcel, h)
                        '\u0002' -> {
                            // The field must be declared 4 bytes wide before the raw readInt,
                            // because this branch reads the value itself instead of calling a
                            // ConnectivityChecker reader.
                            ConnectivityChecker.requireFieldSize(parcel, h, 4)
                            // toShort keeps the low 16 bits: 70000 becomes 4464 (70000 − 65536),
                            // and 65535 becomes -1. Field 3 is narrowed the same way.
                            first = parcel.readInt().toShort()
                        }

                        '\u0003' -> {
                            ConnectivityChecker.requireFieldSize(parcel, h, 4)
                            second = parcel.readInt().toShort()
                        }

                        else -> ConnectivityChecker.skipUnknownField(parcel, h)
                    }
                }
                ConnectivityChecker.finishHeader(parcel, end)
                return ShortPairParcel(pairCode, first, second)
            }
            // Kind 2 holds fields 1 to 4 as nested parcelables, each read through its own CREATOR,
            // and field 5 as a string. All five stay null when absent.
            2->{
                val frag = ConnectivityChecker.readHeader(parcel)
                var columnsListParcel: ShortPairListParcel? = null
                var updatesParcel: BytesPairParcel? = null
                var mergeParcel: FlagParcel? = null
                var deletesParcel: FlagBytesParcel? = null
                var tableNameField: String? = null
                while (parcel.dataPosition() < frag) {
                    val v = parcel.readInt()
                    when (v.toChar()) {
                        '\u0001' -> columnsListParcel =
                            ConnectivityChecker.readParcelable(parcel, v, ShortPairListParcel.CREATOR)

                        '\u0002' -> updatesParcel =
                            ConnectivityChecker.readParcelable(parcel, v, BytesPairParcel.CREATOR)

                        '\u0003' -> mergeParcel = ConnectivityChecker.readParcelable(parcel, v, FlagParcel.CREATOR)
                        '\u0004' -> deletesParcel =
                            ConnectivityChecker.readParcelable(parcel, v, FlagBytesParcel.CREATOR)

                        '\u0005' -> tableNameField = ConnectivityChecker.readString(parcel, v)
                        else -> ConnectivityChecker.skipUnknownField(parcel, v)
                    }
                }
                // Fields are gathered first and passed to the constructor in id order 1 to 5, so
                // the order in the stream does not matter.
                ConnectivityChecker.finishHeader(parcel, frag)
                return SqlUtils(
                    columnsListParcel, updatesParcel, mergeParcel, deletesParcel,
                    tableNameField
                )
            }
            // Kind 3 holds fields 2 to 13, each a nested parcelable read with the CREATOR named in
            // its branch. Field 1 is not listed and is skipped. The escapes '\b', '\t', '\n' and
            // '\r' are ids 8, 9, 10 and 13.
            3->{
                val length = ConnectivityChecker.readHeader(parcel)
                var shapeFrg: AppEvent? = null
                var tripFrg: LongBytesListParcel? = null
                var legFrg: RouteParcel? = null
                var routeFrg: StopParcel? = null
                var stopFrg: TripParcel? = null
                var eventFrg: ShapeParcel? = null
                var scheduleFrg: EmptyParcel? = null
                var legsFrg: ScheduleParcel? = null
                var routesFrg: ServiceParcel? = null
                var stopsFrg: LegParcel? = null
                var tripsFrg: PlaceParcel? = null
                var posFrg: ZoneParcel? = null
                while (parcel.dataPosition() < length) {
                    val counter = parcel.readInt()
                    when (counter.toChar()) {
                        '\u0002' -> shapeFrg = ConnectivityChecker.readParcelable(
                            parcel,
                            counter,
                            AppEvent.CREATOR
                        )

                        '\u0003' -> tripFrg = ConnectivityChecker.readParcelable(
                            parcel,
                            counter,
                            LongBytesListParcel.CREATOR
                        )

                        '\u0004' -> legFrg = ConnectivityChecker.readParcelable(
                            parcel,
                            counter,
                            RouteParcel.CREATOR
                        )

                        '\u0005' -> routeFrg = ConnectivityChecker.readParcelable(
                            parcel,
                            counter,
                            StopParcel.CREATOR
                        )

                        '\u0006' -> stopFrg = ConnectivityChecker.readParcelable(
                            parcel,
                            counter,
                            TripParcel.CREATOR
                        )

                        '\u0007' -> eventFrg = ConnectivityChecker.readParcelable(
                            parcel,
                            counter,
                            ShapeParcel.CREATOR
                        )

                        '\b' -> scheduleFrg = ConnectivityChecker.readParcelable(
                            parcel,
                            counter,
                            EmptyParcel.CREATOR
                        )

                        '\t' -> legsFrg = ConnectivityChecker.readParcelable(
                            parcel,
                            counter,
                            ScheduleParcel.CREATOR
                        )

                        '\n' -> routesFrg = ConnectivityChecker.readParcelable(
                            parcel,
                            counter,
                            ServiceParcel.CREATOR
                        )

                        '\u000b' -> stopsFrg = ConnectivityChecker.readParcelable(
                            parcel,
                            counter,
                            LegParcel.CREATOR
                        )

                        '\u000c' -> tripsFrg = ConnectivityChecker.readParcelable(
                            parcel,
                            counter,
                            PlaceParcel.CREATOR
                        )

                        '\r' -> posFrg = ConnectivityChecker.readParcelable(
                            parcel,
                            counter,
                            ZoneParcel.CREATOR
                        )

                        else -> ConnectivityChecker.skipUnknownField(parcel, counter)
                    }
                }
                ConnectivityChecker.finishHeader(parcel, length)
                // The constructor receives the twelve values in field-id order 2 through 13. Any
                // field missing from the stream is passed as null.
                return SentenceTypeMap(
                    shapeFrg,
                    tripFrg,
                    legFrg,
                    routeFrg,
                    stopFrg,
                    eventFrg,
                    scheduleFrg,
                    legsFrg,
                    routesFrg,
                    stopsFrg,
                    tripsFrg,
                    posFrg
                )
            }
            // Kind 4 holds a single boolean at id 1, which defaults to false.
            4->{
                val parcelLength = ConnectivityChecker.readHeader(parcel)
                var tagsParcel = false
                while (parcel.dataPosition() < parcelLength) {
                    val pos = parcel.readInt()
                    when (pos.toChar()) {
                        '\u0001' -> tagsParcel = ConnectivityChecker.readBoolean(parcel, pos)
                        else -> ConnectivityChecker.skipUnknownField(parcel, pos)
                    }
                }
                ConnectivityChecker.finishHeader(parcel, parcelLength)
                return FlagParcel(tagsParcel)
            }
            // Kind 5 holds two byte arrays at ids 1 and 2.
            5->{
                val dataEnd = ConnectivityChecker.readHeader(parcel)
                var flatAddrs: ByteArray? = null
                var addrsByte: ByteArray? = null
                while (parcel.dataPosition() < dataEnd) {
                    val pos = parcel.readInt()
                    when (pos.toChar()) {
                        '\u0001' -> flatAddrs = ConnectivityChecker.readByteArray(parcel, pos)
                        '\u0002' -> addrsByte = ConnectivityChecker.readByteArray(parcel, pos)
                        else -> ConnectivityChecker.skipUnknownField(parcel, pos)
                    }
                }
                ConnectivityChecker.finishHeader(parcel, dataEnd)
                // An absent array stays null. A present one is passed to BytesHolder.wrap with its
                // own length, so a 16-byte array becomes wrap(16, array). Each of the two arrays
                // is handled on its own.
                return BytesPairParcel(if (flatAddrs == null) null else BytesHolder.wrap(
                    flatAddrs.size, flatAddrs
                ), if (addrsByte == null) null else BytesHolder.wrap(addrsByte.size, addrsByte))
            }
            // Kind 6 holds a boolean at id 1 and a byte array at id 2. The array goes through the
            // same null-or-wrap step as in kind 5.
            6->{
                val pLength = ConnectivityChecker.readHeader(parcel)
                var addrBytes: ByteArray? = null
                var flatAddrs = false
                while (parcel.dataPosition() < pLength) {
                    val pos = parcel.readInt()
                    when (pos.toChar()) {
                        '\u0001' -> flatAddrs = ConnectivityChecker.readBoolean(parcel, pos)
                        '\u0002' -> addrBytes = ConnectivityChecker.readByteArray(parcel, pos)
                        else -> ConnectivityChecker.skipUnknownField(parcel, pos)
                    }
                }
                ConnectivityChecker.finishHeader(parcel, pLength)
                return FlagBytesParcel(flatAddrs, if (addrBytes == null) null else BytesHolder.wrap(addrBytes.size, addrBytes))
            }
            // Kind 7 holds five byte arrays at ids 2 to 6. Id 1 is not listed and is skipped. The
            // arrays are passed unwrapped, in id order.
            7->{
                val dataEnd = ConnectivityChecker.readHeader(parcel)
                var payloadBytes: ByteArray? = null
                var nonceBytes: ByteArray? = null
                var associatedData: ByteArray? = null
                var authTag: ByteArray? = null
                var expectedHmac: ByteArray? = null
                while (parcel.dataPosition() < dataEnd) {
                    val pos = parcel.readInt()
                    when (pos.toChar()) {
                        '\u0002' -> payloadBytes = ConnectivityChecker.readByteArray(parcel, pos)
                        '\u0003' -> nonceBytes = ConnectivityChecker.readByteArray(parcel, pos)
                        '\u0004' -> associatedData = ConnectivityChecker.readByteArray(parcel, pos)
                        '\u0005' -> authTag = ConnectivityChecker.readByteArray(parcel, pos)
                        '\u0006' -> expectedHmac = ConnectivityChecker.readByteArray(parcel, pos)
                        else -> ConnectivityChecker.skipUnknownField(parcel, pos)
                    }
                }
                ConnectivityChecker.finishHeader(parcel, dataEnd)
                return FiveBytesParcel(
                    payloadBytes,
                    nonceBytes,
                    associatedData,
                    authTag,
                    expectedHmac
                )
            }
            // Kind 8 holds byte arrays at ids 2 to 4 and a string array at id 5. The string array
            // is read by hand rather than through a ConnectivityChecker reader.
            8->{
                val finishPayload = ConnectivityChecker.readHeader(parcel)
                var finishSegment: ByteArray? = null
                var payloadBytes: ByteArray? = null
                var seedBytes: ByteArray? = null
                var infoBytes: Array<String?>? = null
                while (parcel.dataPosition() < finishPayload) {
                    val segment = parcel.readInt()
                    when (segment.toChar()) {
                        '\u0002' -> finishSegment = ConnectivityChecker.readByteArray(parcel, segment)
                        '\u0003' -> payloadBytes = ConnectivityChecker.readByteArray(parcel, segment)
                        '\u0004' -> seedBytes = ConnectivityChecker.readByteArray(parcel, segment)
                        '\u0005' -> {
                            // readSize returns the byte length of field 5's value, taken with the
                            // header int. The position is saved right after it, at the start of
                            // the value.
                            val size = ConnectivityChecker.readSize(parcel, segment)
                            val start = parcel.dataPosition()
                            // A zero size means the array was written as null
                            if (size == 0) infoBytes = null else {
                                // After createStringArray, the position is forced to start + size,
                                // so the loop continues at the field's declared end whatever the
                                // array read consumed. With start 120 and size 40, reading resumes
                                // at 160.
                                infoBytes = parcel.createStringArray() as Array<String?>?
                                parcel.setDataPosition(start + size)
                            }
                        }

                        else -> ConnectivityChecker.skipUnknownField(parcel, segment)
                    }
                }
                ConnectivityChecker.finishHeader(parcel, finishPayload)
                return BytesStringsParcel(
                    finishSegment,
                    payloadBytes,
                    seedBytes,
                    infoBytes
                )
            }
            // Kind 9 holds an int at id 2, a string at id 3 and an int at id 4. The constructor
            // takes them in the order 2, 4, 3, not in id order.
            9->{
                val tail = ConnectivityChecker.readHeader(parcel)
                var firstField = 0
                var hash: String? = null
                var e2eVersion = 0
                while (parcel.dataPosition() < tail) {
                    val `val` = parcel.readInt()
                    when (`val`.toChar()) {
                        '\u0002' -> firstField = ConnectivityChecker.readIntField(parcel, `val`)
                        '\u0003' -> hash = ConnectivityChecker.readString(parcel, `val`)
                        '\u0004' -> e2eVersion = ConnectivityChecker.readIntField(parcel, `val`)
                        else -> ConnectivityChecker.skipUnknownField(parcel, `val`)
                    }
                }
                ConnectivityChecker.finishHeader(parcel, tail)
                return IntIntStringParcel(firstField, e2eVersion, hash)
            }
            // Kind 10 holds strings at ids 2, 4 and 5, and a nullable Boolean at id 3. The Boolean
            // has three states: absent or zero-sized gives null, otherwise true or false.
            10->{
                val dataEnd = ConnectivityChecker.readHeader(parcel)
                var cipherText: String? = null
                var encryptedMessageKey: Boolean? = null
                var authKey: String? = null
                var mac: String? = null
                while (parcel.dataPosition() < dataEnd) {
                    val v = parcel.readInt()
                    when (v.toChar()) {
                        '\u0002' -> cipherText = ConnectivityChecker.readString(parcel, v)
                        '\u0003' -> {
                            // The size is read explicitly because zero bytes stands for null here.
                            // Any other size must then pass the 4-byte check.
                            val size = ConnectivityChecker.readSize(parcel, v)
                            // A zero size means the value was written as null
                            if (size == 0) encryptedMessageKey = null else {
                                // Rejects any non-zero size other than 4 before the raw int is
                                // read.
                                ConnectivityChecker.requireSize(parcel, size, 4)
                                // Any non-zero int counts as true, so 2 and -1 both give true and
                                // only 0 gives false.
                                encryptedMessageKey = parcel.readInt() != 0
                            }
                        }
                        '\u0004' -> authKey = ConnectivityChecker.readString(parcel, v)
                        '\u0005' -> mac = ConnectivityChecker.readString(parcel, v)
                        else -> ConnectivityChecker.skipUnknownField(parcel, v)
                    }
                }
                ConnectivityChecker.finishHeader(parcel, dataEnd)
                return StringBoolPairParcel(cipherText, encryptedMessageKey, authKey, mac)
            }
            // Kind 11 is not tagged: it is a single int code read directly, with no header and no
            // end position.
            11->{
                val code = parcel.readInt()
                try {
                    // fromCode turns the code into the result. A code it does not accept raises
                    // UnsupportedModeException.
                    return ModeParcel.fromCode(code)
                } catch (e: UnsupportedModeException) {
                    // The exception is rethrown as an unchecked RuntimeException with the original
                    // as its cause, so the caller of createFromParcel sees the failure.
                    throw RuntimeException(e)
                }
            }
            // Kind 12 holds a long at id 1 and byte arrays at ids 2, 3 and 4. The constructor
            // takes them in id order 1, 2, 3, 4.
            12->{
                val authkeyLength = ConnectivityChecker.readHeader(parcel)
                var encryptedMac: ByteArray? = null
                var iv: ByteArray? = null
                var encryptedData: ByteArray? = null
                var theCode: Long = 0
                while (parcel.dataPosition() < authkeyLength) {
                    val fieldId = parcel.readInt()
                    when (fieldId.toChar()) {
                        '\u0001' -> theCode = ConnectivityChecker.readLong(parcel, fieldId)
                        '\u0002' -> iv = ConnectivityChecker.readByteArray(parcel, fieldId)
                        '\u0003' -> encryptedData = ConnectivityChecker.readByteArray(parcel, fieldId)
                        '\u0004' -> encryptedMac = ConnectivityChecker.readByteArray(parcel, fieldId)
                        else -> ConnectivityChecker.skipUnknownField(parcel, fieldId)
                    }
                }
                ConnectivityChecker.finishHeader(parcel, authkeyLength)
                return LongBytesParcel(theCode, iv, encryptedData, encryptedMac)
            }
            // Kind 13 holds one field: id 1, a typed list of LongBytesParcel elements, which are
            // the kind 12 shape. The list stays null when absent.
            13->{
                val body = ConnectivityChecker.readHeader(parcel)
                var top: ArrayList<LongBytesParcel?>? = null
                while (parcel.dataPosition() < body) {
                    val currentField = parcel.readInt()
                    when (currentField.toChar()) {
                        '\u0001' -> top = ConnectivityChecker.readTypedList(
                            parcel, currentField,
                            LongBytesParcel.CREATOR
                        )

                        else -> ConnectivityChecker.skipUnknownField(parcel, currentField)
                    }
                }
                ConnectivityChecker.finishHeader(parcel, body)
                return LongBytesListParcel(top)
            }
            // Kind 14 reads its fields only to move past them. EmptyParcel is built with no
            // values.
            14->{
                val start = ConnectivityChecker.readHeader(parcel)
                while (parcel.dataPosition() < start) {
                    val idx = parcel.readInt()
                    when (idx.toChar()) {
                        // The boolean at id 1 is read and its value dropped. The read still
                        // advances the position past the field.
                        0x01.toChar() -> ConnectivityChecker.readBoolean(parcel, idx)
                        else -> ConnectivityChecker.skipUnknownField(parcel, idx)
                    }
                }
                ConnectivityChecker.finishHeader(parcel, start)
                return EmptyParcel()
            }
            // Kind 15, like kind 11, is a bare int code turned into a result by fromCode.
            15->{
                val code = parcel.readInt()
                try {
                    return EventAccumulator.fromCode(code)
                } catch (e: UnsupportedEventCodeException) {
                    // Here the unsupported-code failure is rethrown as IllegalArgumentException,
                    // with the original exception as its cause.
                    throw IllegalArgumentException(e)
                }
            }
            // Kind 16 holds one string at id 2. Id 1 is not listed and is skipped. The string is
            // null when absent.
            16->{
                var langCode: String? = null
                val langEnd = ConnectivityChecker.readHeader(parcel)
                while (parcel.dataPosition() < langEnd) {
                    val langC = parcel.readInt()
                    when (langC.toChar()) {
                        '\u0002' -> langCode = ConnectivityChecker.readString(parcel, langC)
                        else -> ConnectivityChecker.skipUnknownField(parcel, langC)
                    }
                }
                ConnectivityChecker.finishHeader(parcel, langEnd)
                return AppEvent(langCode)
            }
            // Kind 17 is a single raw int with no header. It is also the form kind 18 embeds.
            17->{
                return IntValueParcel(parcel.readInt())
            }
            // Kind 18 reads two raw strings and then an IntValueParcel inline through that type's
            // creator. The writer must use exactly this order, because nothing marks where each
            // part ends.
            18->{
                return StringPairParcel(
                    parcel.readString(),
                    parcel.readString(),
                    IntValueParcel.CREATOR.createFromParcel(parcel)
                )
            }
            // Kind 19 reads a raw string followed by two FileUriParcel values inline, in that
            // order and without headers.
            19->{
                return LabeledPairParcel(
                    parcel.readString(),
                    FileUriParcel.CREATOR.createFromParcel(parcel),
                    FileUriParcel.CREATOR.createFromParcel(parcel)
                )
            }
            // Kind 20 reads a serialized value cast to File, then a Uri parcelable. The Uri is
            // loaded with FileUriParcel's class loader, so the loader used to find the Uri class
            // comes from that type.
            20->{
                return FileUriParcel(
                    parcel.readSerializable() as File,
                    parcel.readParcelable<Uri>(FileUriParcel::class.java.classLoader)
                )
            }
            // Kind 21 holds eleven fields at ids 1 to 11: ints, booleans and one nested
            // OptionsParcel at id 6. The locals start at 0, false or null, and keep those values
            // for any field that is absent.
            21->{
                var clean = 0
                var enabled = false
                var clientId = 0
                var paid = false
                var timeout = 0
                var options: OptionsParcel? = null
                var interval = false
                var height = 0
                var width = 0
                var value: Boolean = false
                var id = 0
                // Although it is a var, this end position is never changed after the header read,
                // and it bounds the loop like the end values in the other kinds.
                var it = ConnectivityChecker.readHeader(parcel)
                while (parcel.dataPosition() < it) {
                    var name = parcel.readInt()
                    when (name.toChar()) {
                        '\u0001' -> clean = ConnectivityChecker.readIntField(parcel, name)
                        '\u0002' -> enabled = ConnectivityChecker.readBoolean(parcel, name)
                        '\u0003' -> clientId = ConnectivityChecker.readIntField(parcel, name)
                        '\u0004' -> paid = ConnectivityChecker.readBoolean(parcel, name)
                        '\u0005' -> timeout = ConnectivityChecker.readIntField(parcel, name)
                        '\u0006' -> options = ConnectivityChecker.readParcelable(parcel, name, OptionsParcel.CREATOR)
                        '\u0007' -> interval = ConnectivityChecker.readBoolean(parcel, name)
                        '\b' -> height = ConnectivityChecker.readIntField(parcel, name)
                        '\t' -> width = ConnectivityChecker.readIntField(parcel, name)
                        '\n' -> value = ConnectivityChecker.readBoolean(parcel, name)
                        '\u000b' -> id = ConnectivityChecker.readIntField(parcel, name)
                        else -> ConnectivityChecker.skipUnknownField(parcel, name)
                    }
                }
                ConnectivityChecker.finishHeader(parcel, it)
                // The arguments follow field-id order 1 through 11, matching the branch order
                // above.
                return AdsConfigParcel(
                    clean,
                    enabled,
                    clientId,
                    paid,
                    timeout,
                    options,
                    interval,
                    height,
                    width,
                    value,
                    id
                )
            }
            // Kind 22 holds strings at ids 1 and 4, a boolean at id 2 and an int at id 3.
            22->{
                var adsConfig: String? = null
                var batchId: String? = null
                var maxLength = false
                var eventId = 0
                val thresholdTimeMs = ConnectivityChecker.readHeader(parcel)
                while (parcel.dataPosition() < thresholdTimeMs) {
                    var eventFields = parcel.readInt()
                    when (eventFields.toChar()) {
                        '\u0001' -> adsConfig = ConnectivityChecker.readString(parcel, eventFields)
                        '\u0002' -> maxLength = ConnectivityChecker.readBoolean(parcel, eventFields)
                        '\u0003' -> eventId = ConnectivityChecker.readIntField(parcel, eventFields)
                        '\u0004' -> batchId = ConnectivityChecker.readString(parcel, eventFields)
                        else -> ConnectivityChecker.skipUnknownField(parcel, eventFields)
                    }
                }
                ConnectivityChecker.finishHeader(parcel, thresholdTimeMs)
                // The constructor takes the fields in id order 3, 1, 4, 2, not in the order they
                // are read.
                return SettingsParcel(eventId, adsConfig, batchId, maxLength)
            }
            // Kind 23 holds a string at id 1 and a Bundle at id 2. Both stay null when absent.
            23->{
                var bundleCode: String? = null
                var extras: Bundle? = null
                val finish = ConnectivityChecker.readHeader(parcel)
                while (parcel.dataPosition() < finish) {
                    var fields = parcel.readInt()
                    when (fields.toChar()) {
                        '\u0001' -> bundleCode = ConnectivityChecker.readString(parcel, fields)
                        '\u0002' -> extras = ConnectivityChecker.readBundle(parcel, fields)
                        else -> ConnectivityChecker.skipUnknownField(parcel, fields)
                    }
                }
                ConnectivityChecker.finishHeader(parcel, finish)
                return BundleParcel(bundleCode, extras)
            }
            24->{
                var version = 0
                var device: String? = null
                var index = 0
                var id = 0
                val indicesPos = ConnectivityChecker.readHeader(parcel)
                while (parcel.dataPosition() < indicesPos) {
                    val pos = parcel.readInt()
                    when (pos.toChar()) {
                        '\u0001' -> index = ConnectivityChecker.readIntField(parcel, pos)
                        '\u0002' -> device = ConnectivityChecker.readString(parcel, pos)
                        '\u0003' -> id = ConnectivityChecker.readIntField(parcel, pos)
                        '\u03e8' -> version = ConnectivityChecker.readIntField(parcel, pos)
                        else -> ConnectivityChecker.skipUnknownField(parcel, pos)
                    }
                }
                ConnectivityChecker.finishHeader(parcel, indicesPos)
                // The constructor takes ids 1000, 1, 3, 2 in that order, so the int at 1000 comes
                // first.
                return CodeParcel(version, index, id, device)
            }
            // Kind 25 holds a string at id 2 and an int at id 3. Id 1 is not listed and is
            // skipped.
            25->{
                var userId = 0
                var userName: String? = null
                val userEnd = ConnectivityChecker.readHeader(parcel)
                while (parcel.dataPosition() < userEnd) {
                    val loginTime = parcel.readInt()
                    when (loginTime.toChar()) {
                        '\u0002' -> userName = ConnectivityChecker.readString(parcel, loginTime)
                        '\u0003' -> userId = ConnectivityChecker.readIntField(parcel, loginTime)
                        else -> ConnectivityChecker.skipUnknownField(parcel, loginTime)
                    }
                }
                ConnectivityChecker.finishHeader(parcel, userEnd)
                return NamedIntParcel(userName, userId)
            }
            // Kind 26 holds two strings, at ids 1 and 2. Each stays null if its field is absent.
            26->{
                var username: String? = null
                var password: String? = null
                val loginEnd = ConnectivityChecker.readHeader(parcel)
                while (parcel.dataPosition() < loginEnd) {
                    val loginTime = parcel.readInt()
                    when (loginTime.toChar()) {
                        '\u0001' -> username = ConnectivityChecker.readString(parcel, loginTime)
                        '\u0002' -> password = ConnectivityChecker.readString(parcel, loginTime)
                        else -> ConnectivityChecker.skipUnknownField(parcel, loginTime)
                    }
                }
                ConnectivityChecker.finishHeader(parcel, loginEnd)
                return NamePairParcel(username, password)
            }
            // Kind 27 is untagged: after construction it reads two floats, a list, a float and a
            // boolean array, in that fixed order.
            27->{
                // The constructor receives the parcel itself. The reads below continue from
                // whatever position it leaves, and their results replace the fields it may have
                // set.
                val listRadious = FloatListParcel(parcel)
                listRadious.x = parcel.readFloat()
                listRadious.y = parcel.readFloat()
                // readList appends into the list it is given, so a fresh empty list is assigned
                // first. The Float class loader is passed for the elements.
                listRadious.r = ArrayList<Float>()
                parcel.readList(listRadious.r, Float::class.java.classLoader)
                listRadious.scale = parcel.readFloat()
                // Only the first element of the boolean array is kept. Later elements are read but
                // unused.
                listRadious.enable = parcel.createBooleanArray()[0]
                return listRadious
            }
            // Kind 28 is three raw ints: version, platform and a flag.
            28->{
                val bundleLength = IntFlagParcel()
                bundleLength.version = parcel.readInt()
                bundleLength.platform = parcel.readInt()
                // The flag is true only for exactly 1. A stored 2 or -1 gives false, unlike the
                // non-zero rule in kind 10.
                bundleLength.flag = parcel.readInt() == 1
                return bundleLength
            }
            else->{
                // Fallback for every kind not listed: two raw ints, an int flag that is true only
                // for 1, then an optional int array.
                val parcelable = IntArrayFlagParcel()
                parcelable.i1 = parcel.readInt()
                parcelable.i2 = parcel.readInt()
                parcelable.flag = parcel.readInt() == 1
                // The count decides whether an array is read at all. A count of zero or less reads
                // nothing more and leaves ints at its default.
                val intArrayLength = parcel.readInt()
                if (intArrayLength > 0) {
                    parcelable.ints = IntArray(intArrayLength)
                    // readIntArray reads its own length prefix and throws if that prefix differs
                    // from the array's size. The explicit count above must therefore equal that
                    // prefix.
                    parcel.readIntArray(parcelable.ints)
                }
                return parcelable
            }
        }
    }

    /**
     * Allocates an array of nulls typed to the class that createFromParcel builds for the same
     * kind. A negative size makes arrayOfNulls throw NegativeArraySizeException.
     */
    override fun newArray(size: Int) : Array<out Any?>
    {
        // The mapping follows the kinds in createFromParcel. Changing a kind's type in one method
        // without the other would make the two disagree.
        when (kind)
        {
            0->{
                return arrayOfNulls<ShortPairListParcel>(size)
            }
            1->{
                return arrayOfNulls<ShortPairParcel>(size)
            }
            2->{
                return arrayOfNulls<SqlUtils>(size)
            }
            3->{
                return arrayOfNulls<SentenceTypeMap>(size)
            }
            4->{
                return arrayOfNulls<FlagParcel>(size)
            }
            5->{
                return arrayOfNulls<BytesPairParcel>(size)
            }
            6->{
                return arrayOfNulls<FlagBytesParcel>(size)
            }
            7->{
                return arrayOfNulls<FiveBytesParcel>(size)
            }
            8->{
                return arrayOfNulls<BytesStringsParcel>(size)
            }
            9->{
                return arrayOfNulls<IntIntStringParcel>(size)
            }
            10->{
                return arrayOfNulls<StringBoolPairParcel>(size)
            }
            11->{
                return arrayOfNulls<ModeParcel>(size)
            }
            12->{
                return arrayOfNulls<LongBytesParcel>(size)
            }
            13->{
                return arrayOfNulls<LongBytesListParcel>(size)
            }
            14->{
                return arrayOfNulls<EmptyParcel>(size)
            }
            15->{
                return arrayOfNulls<EventAccumulator>(size)
            }
            16->{
                return arrayOfNulls<AppEvent>(size)
            }
            17->{
                return arrayOfNulls<IntValueParcel>(size)
            }
            18->{
                return arrayOfNulls<StringPairParcel>(size)
            }
            19->{
                return arrayOfNulls<LabeledPairParcel>(size)
            }
            20->{
                return arrayOfNulls<FileUriParcel>(size)
            }
            21->{
                return arrayOfNulls<AdsConfigParcel>(size)
            }
            22->{
                return arrayOfNulls<SettingsParcel>(size)
            }
            23->{
                return arrayOfNulls<BundleParcel>(size)
            }
            24->{
                return arrayOfNulls<CodeParcel>(size)
            }
            25->{
                return arrayOfNulls<NamedIntParcel>(size)
            }
            26->{
                return arrayOfNulls<NamePairParcel>(size)
            }
            27->{
                return arrayOfNulls<FloatListParcel>(size)
            }
            28->{
                return arrayOfNulls<IntFlagParcel>(size)
            }
            else->{
                // Like createFromParcel's else branch, every unlisted kind maps to
                // IntArrayFlagParcel.
                return arrayOfNulls<IntArrayFlagParcel>(size)
            }
        }
    }
}

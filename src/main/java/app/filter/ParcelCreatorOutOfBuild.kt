package app.filter

// The kinds of ParcelCreator whose types are not in the build yet (filters, Google sign-in and
// service parcels, the location parcels under their other argument names). They join
// ParcelCreator.kt as those parts come in; kinds 18 to 24 (the drawn texts) are built there.

import android.accounts.Account
import android.app.PendingIntent
import android.database.CursorWindow
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import app.location4.Cloud
import app.location4.DrawResultWithLocation
import app.location4.LocalPhoto
import app.location4.LocationAddress
import app.location4.LocationDataParams
import app.location4.LocationMode
import app.location4.NewLocationData
import app.location4.NoPhoto
import app.location4.PhotoPath
import app.location4.SavedLocationData
import app.location4.SavedLocationDataCompat
import app.remote.ResourceList
import app.remote.ResourceRecord
import app.remote.ServiceRequest
import app.remote.SignInRequest
import app.remote.StatusMessage
import app.time.ElevationTileHolder
import app.time.ExportTimestamp
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.data.DataHolder
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import drawabletext.DrawableText
import drawabletext.DrawableTextMetrics
import drawabletext.DrawableTextParameters
import drawabletext.Point2
import drawabletext.TextAlignment
import drawabletext.TextGeometry
import drawabletext.TextQuad
import drawabletext.ViewSize
import java.io.File
import java.time.Instant
import java.time.LocalDate

/**
 * One creator serves many parcelable types, picked by the integer tag passed in. Each class's
 * CREATOR must pass the tag of its own branch, and newArray must use the same tags. Tags 0 to 28
 * have branches; any other value falls through to the ServiceRequest reader.
 */
@Suppress("UNCHECKED_CAST")
class ParcelCreator<T>(private val type:Int):Parcelable.Creator<T> {
    /**
     * Each branch reads values in exactly the order the matching writeToParcel writes them. Moving
     * one read shifts every later read onto the wrong bytes.
     */
    override fun createFromParcel(p:Parcel):T = (
        if(type == 0) { p.readInt(); ContainsNotification } else
        if(type == 1) { p.readInt(); ContainsPhoto } else
        if(type == 2) ContainsPhrase(phrase = p.readString()!!) else
        if(type == 3) Distance(
            start = if(p.readInt() == 0) null else p.readDouble(),
            end = if(p.readInt() == 0) null else p.readDouble()) else
        if(type == 4) DateRange(
            start = (p.readSerializable() as? LocalDate)?.let { ElevationTileHolder(it) },
            end = (p.readSerializable() as? LocalDate)?.let { ElevationTileHolder(it) }) else
        if(type == 5) {
            // validateObjectHeader returns the end offset of this object. Fields are then read one
            // header at a time until that offset is reached. A field that never appears keeps its
            // default here. ensureAtEnd throws when the reads do not finish exactly at the end
            // offset. The other header-based branches follow the same pattern.
            val end = SafeParcelReader.validateObjectHeader(p)
            var scopeUri:String? = null
            var versionCode = 0
            while(p.dataPosition() < end) {
                val header = p.readInt()
                // the field id is kept in the low 16 bits of the header
                when(header and 0xFFFF) {
                    1 -> versionCode = SafeParcelReader.readInt(p, header)
                    2 -> scopeUri = SafeParcelReader.createString(p, header)
                    else -> SafeParcelReader.skipUnknownField(p, header)
                }
            }
            SafeParcelReader.ensureAtEnd(p, end)
            Scope(versionCode, scopeUri)
        } else
        if(type == 6) {
            val end = SafeParcelReader.validateObjectHeader(p)
            var statusMessage:String? = null
            var pendingIntent:PendingIntent? = null
            var connectionResult:ConnectionResult? = null
            var statusCode = 0
            while(p.dataPosition() < end) {
                val header = p.readInt()
                when(header and 0xFFFF) {
                    1 -> statusCode = SafeParcelReader.readInt(p, header)
                    2 -> statusMessage = SafeParcelReader.createString(p, header)
                    3 -> pendingIntent = SafeParcelReader.createParcelable(p, header, PendingIntent.CREATOR)
                    4 -> connectionResult = SafeParcelReader.createParcelable(p, header, ConnectionResult.CREATOR)
                    else -> SafeParcelReader.skipUnknownField(p, header)
                }
            }
            SafeParcelReader.ensureAtEnd(p, end)
            Status(statusCode, statusMessage, pendingIntent, connectionResult)
        } else
        if(type == 7) DrawResultWithLocation(
            result = p.readParcelable(DrawResultWithLocation::class.java.classLoader)!!,
            location = p.readParcelable(DrawResultWithLocation::class.java.classLoader)!!) else
        if(type == 8) LocationAddress(
            cityPostcode = p.readString(),
            state = p.readString(),
            suburb = p.readString(),
            neighborhood = p.readString()) else
        if(type == 9) LocationDataParams(
            name = p.readString(),
            locationTags = p.readString(),
            postcodeAndCity = p.readString(),
            address = p.readString(),
            altitude = p.readInt().let { if(it == 0) null else p.readDouble() }) else
        if(type == 10) Cloud(url = p.readString()) else
        if(type == 11) LocalPhoto(file = p.readSerializable() as File) else
        if(type == 12) { p.readInt(); NoPhoto } else
        if(type == 13) NewLocationData(
            coordinate = p.readParcelable(NewLocationData::class.java.classLoader)!!,
            altitude = p.readParcelable(NewLocationData::class.java.classLoader)!!,
            accuracy = p.readInt().let { if(it == 0) null else p.readDouble() },
            address = LocationAddress.CREATOR.createFromParcel(p),
            mode = LocationMode.valueOf(p.readString()!!),
            satelliteInfo = p.readParcelable(NewLocationData::class.java.classLoader)!!) else
        if(type == 14) PhotoPath(local = p.readString(), cloud = p.readString()) else
        if(type == 15) SavedLocationData(
            id = p.readString()!!,
            name = p.readString(),
            localPhoto = PhotoPath.CREATOR.createFromParcel(p),
            cloudPhoto = PhotoPath.CREATOR.createFromParcel(p),
            backed = p.readInt() != 0,
            export = requireNotNull((p.readSerializable() as? Instant)?.let { ExportTimestamp(it) }),
            postcodeAndCity = p.readString(),
            altitude = if(p.readInt() == 0) null else p.readDouble(),
            satelliteInfo = p.readParcelable(SavedLocationData::class.java.classLoader)!!,
            coordinate = p.readParcelable(SavedLocationData::class.java.classLoader)!!,
            altitudeAndAccuracy = p.readParcelable(SavedLocationData::class.java.classLoader)!!,
            averagedAltitude = if(p.readInt() == 0) null else p.readDouble(),
            address = LocationAddress.CREATOR.createFromParcel(p),
            mode = LocationMode.valueOf(p.readString()!!)) else
        if(type == 16) {SavedLocationDataCompat(
            savedLocationData = p.readInt().let {
                // A zero flag means no wrapped data, and nothing further is read for it.
                if(it == 0) null else SavedLocationData.CREATOR.createFromParcel(p)
            })} else
        if(type == 17) {
            val end = SafeParcelReader.validateObjectHeader(p)
            var columns:Array<String>? = null
            var windows:Array<CursorWindow>? = null
            var metadata:Bundle? = null
            var versionCode = 0
            var statusCode = 0
            while(p.dataPosition() < end) {
                val header = p.readInt()
                when(header and 0xFFFF) {
                    1 -> {
                        // Field 1 is read by hand. readSize gives the byte length of the field and
                        // position marks where its data starts.
                        val size = SafeParcelReader.readSize(p, header)
                        val position = p.dataPosition()
                        // an empty field holds no array
                        if(size == 0) {
                            columns = null
                        } else {
                            columns = p.createStringArray()
                            // Jump to the declared end of the field rather than trusting where
                            // createStringArray stopped, so any trailing padding is passed over.
                            p.setDataPosition(position + size)
                        }
                    }
                    2 -> windows = SafeParcelReader.createTypedArray(p, header, CursorWindow.CREATOR)
                    3 -> statusCode = SafeParcelReader.readInt(p, header)
                    4 -> metadata = SafeParcelReader.createBundle(p, header)
                    // The version code uses field id 1000, not the next small number.
                    1000 -> versionCode = SafeParcelReader.readInt(p, header)
                    else -> SafeParcelReader.skipUnknownField(p, header)
                }
            }
            SafeParcelReader.ensureAtEnd(p, end)
            val holder = DataHolder(versionCode, columns, windows, statusCode, metadata)
            // validateContents prepares the column lookup and per-window row offsets that the
            // holder's accessors depend on. It must run before the holder is returned.
            holder.validateContents()
            holder
        } else
        if(type == 25) {
            val end = SafeParcelReader.validateObjectHeader(p)
            var statusMessage:String? = null
            var statusCode = 0
            while(p.dataPosition() < end) {
                val header = p.readInt()
                when(header and 0xFFFF) {
                    1 -> statusCode = SafeParcelReader.readInt(p, header)
                    2 -> statusMessage = SafeParcelReader.createString(p, header)
                    else -> SafeParcelReader.skipUnknownField(p, header)
                }
            }
            SafeParcelReader.ensureAtEnd(p, end)
            StatusMessage(statusCode, statusMessage)
        } else
        if(type == 26) {
            val end = SafeParcelReader.validateObjectHeader(p)
            var items:ArrayList<ResourceRecord>? = null
            var metadataVersion = 0
            while(p.dataPosition() < end) {
                val header = p.readInt()
                when(header and 0xFFFF) {
                    1 -> metadataVersion = SafeParcelReader.readInt(p, header)
                    2 -> items = SafeParcelReader.createTypedList(p, header, ResourceRecord.CREATOR)
                    else -> SafeParcelReader.skipUnknownField(p, header)
                }
            }
            SafeParcelReader.ensureAtEnd(p, end)
            ResourceList(metadataVersion, items)
        } else
        if(type == 27) {
            val end = SafeParcelReader.validateObjectHeader(p)
            var etag:String? = null
            var driveResourceKey:String? = null
            var modifiedTime = 0L
            var createdTime = 0L
            var resourceState = 0
            var resourceType = 0
            var groupResourceRoleBits = 0
            var flags = 0
            // Unlike the other fields, a missing storage identifier defaults to -1 rather than 0.
            var storageIdentifier = -1
            while(p.dataPosition() < end) {
                val header = p.readInt()
                when(header and 0xFFFF) {
                    1 -> resourceState = SafeParcelReader.readInt(p, header)
                    2 -> resourceType = SafeParcelReader.readInt(p, header)
                    3 -> groupResourceRoleBits = SafeParcelReader.readInt(p, header)
                    4 -> modifiedTime = SafeParcelReader.readLong(p, header)
                    5 -> createdTime = SafeParcelReader.readLong(p, header)
                    6 -> etag = SafeParcelReader.createString(p, header)
                    7 -> driveResourceKey = SafeParcelReader.createString(p, header)
                    8 -> flags = SafeParcelReader.readInt(p, header)
                    9 -> storageIdentifier = SafeParcelReader.readInt(p, header)
                    else -> SafeParcelReader.skipUnknownField(p, header)
                }
            }
            SafeParcelReader.ensureAtEnd(p, end)
            ResourceRecord(resourceState, resourceType, groupResourceRoleBits, modifiedTime, createdTime,
                etag, driveResourceKey, flags, storageIdentifier)
        } else
        if(type == 28) {
            val end = SafeParcelReader.validateObjectHeader(p)
            var account:Account? = null
            var signInAccountHint:GoogleSignInAccount? = null
            var versionCode = 0
            var scopes = 0
            while(p.dataPosition() < end) {
                val header = p.readInt()
                when(header and 0xFFFF) {
                    1 -> versionCode = SafeParcelReader.readInt(p, header)
                    2 -> account = SafeParcelReader.createParcelable(p, header, Account.CREATOR)
                    3 -> scopes = SafeParcelReader.readInt(p, header)
                    4 -> signInAccountHint = SafeParcelReader.createParcelable(p, header, GoogleSignInAccount.CREATOR)
                    else -> SafeParcelReader.skipUnknownField(p, header)
                }
            }
            SafeParcelReader.ensureAtEnd(p, end)
            SignInRequest(versionCode, account, scopes, signInAccountHint)
        } else {
            val end = SafeParcelReader.validateObjectHeader(p)
            var driveEventService:IBinder? = null
            var connectionResult:ConnectionResult? = null
            var versionCode = 0
            var disableServiceDisconnectListener = false
            var enableConnectionFailureLogging = false
            while(p.dataPosition() < end) {
                val header = p.readInt()
                when(header and 0xFFFF) {
                    1 -> versionCode = SafeParcelReader.readInt(p, header)
                    2 -> driveEventService = SafeParcelReader.readIBinder(p, header)
                    3 -> connectionResult = SafeParcelReader.createParcelable(p, header, ConnectionResult.CREATOR)
                    4 -> disableServiceDisconnectListener = SafeParcelReader.readBoolean(p, header)
                    5 -> enableConnectionFailureLogging = SafeParcelReader.readBoolean(p, header)
                    else -> SafeParcelReader.skipUnknownField(p, header)
                }
            }
            SafeParcelReader.ensureAtEnd(p, end)
            ServiceRequest(versionCode, driveEventService, connectionResult,
                disableServiceDisconnectListener, enableConnectionFailureLogging)
        }) as T

    /**
     * Array types follow the same tags as createFromParcel. The cast is unchecked, so a tag that
     * does not match T fails only where the array is used.
     */
    override fun newArray(size:Int):Array<T?> = (
        if(type == 0) arrayOfNulls<ContainsNotification>(size) else
        if(type == 1) arrayOfNulls<ContainsPhoto>(size) else
        if(type == 2) arrayOfNulls<ContainsPhrase>(size) else
        if(type == 3) arrayOfNulls<Distance>(size) else
        if(type == 4) arrayOfNulls<DateRange>(size) else
        if(type == 5) arrayOfNulls<Scope>(size) else
        if(type == 6) arrayOfNulls<Status>(size) else
        if(type == 7) arrayOfNulls<DrawResultWithLocation>(size) else
        if(type == 8) arrayOfNulls<LocationAddress>(size) else
        if(type == 9) arrayOfNulls<LocationDataParams>(size) else
        if(type == 10) arrayOfNulls<Cloud>(size) else
        if(type == 11) arrayOfNulls<LocalPhoto>(size) else
        if(type == 12) arrayOfNulls<NoPhoto>(size) else
        if(type == 13) arrayOfNulls<NewLocationData>(size) else
        if(type == 14) arrayOfNulls<PhotoPath>(size) else
        if(type == 15) arrayOfNulls<SavedLocationData>(size) else
        if(type == 16) arrayOfNulls<SavedLocationDataCompat>(size) else
        if(type == 17) arrayOfNulls<DataHolder>(size) else
        if(type == 25) arrayOfNulls<StatusMessage>(size) else
        if(type == 26) arrayOfNulls<ResourceList>(size) else
        if(type == 27) arrayOfNulls<ResourceRecord>(size) else
        if(type == 28) arrayOfNulls<SignInRequest>(size) else arrayOfNulls<ServiceRequest>(size)) as Array<T?>
}

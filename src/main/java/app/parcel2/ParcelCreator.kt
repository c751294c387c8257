/*
 * Rebuilds map shapes, host records, wearable connection settings and several other values from an
 * Android Parcel, with the kind passed to the constructor choosing which type is built. Most kinds
 * read a tagged record in the same way. readHeader returns where the record ends, a loop reads one
 * int header per field and passes it to a typed reader on ConnectivityChecker, unknown ids go to
 * skipField, and finishObject is called with the same end. Kinds 7, 21 and the fallback pass the
 * whole parcel to a constructor, and kind 10 reads three values in a fixed order with no header.
 * newArray maps the same kind numbers to array types, so one instance serves both single objects
 * and arrays of one type.
 */
package app.parcel2

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.ParcelFileDescriptor
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.view.View
import androidx.versionedparcelable.ParcelImpl
import app.action.ActionRequest
import app.binder.FlagAndBinder
import app.binder.FlagAndTwoBinders
import app.channel.ChannelConfig
import app.channel.ChannelItem
import app.common.ConnectivityChecker
import app.host.HostBundle
import app.host.HostConfig
import app.host.HostKey
import app.host.HostMeta
import app.host.HostPayload
import app.host.HostRecord
import app.host.HostTask
import app.icon.IconDescriptor
import app.location.LatLng2
import app.request.ActionTarget
import app.request.IntentRequest
import app.request.NamedItems
import app.route.DistanceSegment
import app.source.ActionSource
import app.status.StatusRecord
import app.support.ParcelReader
import app.text.StringTriple
import app.wrapper.WrappedObject
import app.wrapper.WrapperUtil
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.wearable.AppTheme
import com.google.android.gms.wearable.Asset
import com.google.android.gms.wearable.ConnectionConfiguration

// One creator shared by many parcelable types; kind selects the type that is built.
class ParcelCreator(val kind: Int) : Parcelable.Creator<Any> {
    /**
     * Each call runs exactly one branch, chosen by kind, and returns a new object typed as Any, so
     * the caller casts the result to the type that matches the kind it constructed this creator
     * with.
     */
    override fun createFromParcel(parcel: Parcel): Any {
        // Kinds 0 to 28 have their own branches. Any other value, including a negative one, falls
        // to the MediaItem branch at the end.
        when (kind) {
            0 -> {
                // readHeader consumes the record header and returns the parcel position where this
                // record's data stops. The field loop below uses that position as its bound.
                val end = ConnectivityChecker.readHeader(parcel);
                // Fields that are missing from the parcel keep these starting values in the
                // CircleSpec that is built, for example radius 0.0 and visible false.
                var center: LatLng? = null;
                var radius = 0.0;
                var pattern: ArrayList<IndexedFloat>? = null;
                var strokeColor = 0;
                var fillColor = 0;
                var strokeWidth = 0.0f;
                var visible = false;
                var clickable = false;
                var zIndex = 0.0f;
                // The loop stops only when the position reaches end, so every branch, skipField
                // included, must move past its field's data. For example, if end is 120, fields
                // are read until the position is 120 or more.
                while (parcel.dataPosition() < end) {
                    // The whole header int is passed on to the reader, which takes what it needs
                    // from it. Only the low 16 bits pick the case, because Int.toChar keeps just
                    // those bits.
                    val fieldId = parcel.readInt();
                    // Cases are char literals for field ids: '\b', '\t' and '\n' are 8, 9 and 10.
                    // Ids 2 to 10 are read here, and any other id, 1 included, is skipped, so a
                    // parcel can carry fields this branch does not know. A header whose low bits
                    // are 3 reaches the radius case.
                    when (fieldId.toChar()) {
                        '\u0002' -> center = ConnectivityChecker.readParcelable<LatLng>(parcel, fieldId, LatLng.CREATOR);
                        '\u0003' -> radius = ConnectivityChecker.readDouble(parcel, fieldId);
                        '\u0004' -> strokeWidth = ConnectivityChecker.readFloat(parcel, fieldId);
                        '\u0005' -> strokeColor = ConnectivityChecker.readInt(parcel, fieldId);
                        '\u0006' -> fillColor = ConnectivityChecker.readInt(parcel, fieldId);
                        '\u0007' -> zIndex = ConnectivityChecker.readFloat(parcel, fieldId);
                        '\b' -> visible = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\t' -> clickable = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\n' -> pattern = ConnectivityChecker.readTypedList<IndexedFloat>(parcel, fieldId, IndexedFloat.CREATOR);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                // Called once per record, after the loop, with the bound from readHeader, as every
                // tagged branch in this method does.
                ConnectivityChecker.finishObject(parcel, end);
                // CircleSpec is filled by assignment after construction, so the order of these
                // assignments does not matter. The stroke pattern is the list from field 10, or
                // null when that field was absent.
                return CircleSpec(0).also { it.center = center; it.radius = radius; it.strokeWidth = strokeWidth; it.strokeColor = strokeColor; it.fillColor = fillColor; it.zIndex = zIndex; it.visible = visible; it.clickable = clickable; it.strokePattern = pattern; }
            }
            1 -> {
                // Kind 1 holds two nested LatLng records, each read with LatLng.CREATOR rather
                // than through this creator.
                val end = ConnectivityChecker.readHeader(parcel);
                var northeast: LatLng? = null;
                var southwest: LatLng? = null;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    when (fieldId.toChar()) {
                        '\u0002' -> southwest = ConnectivityChecker.readParcelable<LatLng>(parcel, fieldId, LatLng.CREATOR);
                        '\u0003' -> northeast = ConnectivityChecker.readParcelable<LatLng>(parcel, fieldId, LatLng.CREATOR);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // Field 2 is the southwest corner and field 3 the northeast, and LatLngBounds
                // takes southwest first. A corner whose field is missing is passed as null.
                return LatLngBounds(southwest, northeast);
            }
            2 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                // Both coordinates start at 0.0, so a record with no fields gives LatLng(0.0,
                // 0.0).
                var latitude = 0.0;
                var longitude = 0.0;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    when (fieldId.toChar()) {
                        '\u0002' -> latitude = ConnectivityChecker.readDouble(parcel, fieldId);
                        '\u0003' -> longitude = ConnectivityChecker.readDouble(parcel, fieldId);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                return LatLng(latitude, longitude);
            }
            3 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                // Parsed values wait in locals until the whole record has been read. The marker
                // object is created only after finishObject.
                var position: LatLng? = null;
                var title: String? = null;
                var snippet: String? = null;
                var iconBinder: IBinder? = null;
                var anchorU = 0.0f;
                var anchorV = 0.0f;
                var draggable = false;
                var visible = false;
                var flat = false;
                var rotation = 0.0f;
                // Most locals start at zero, false or null, but windowAnchorU starts at 0.5f and
                // alpha at 1.0f. These are the values the marker receives when those fields are
                // missing.
                var windowAnchorU = 0.5f;
                var windowAnchorV = 0.0f;
                var alpha = 1.0f;
                var zIndex = 0.0f;
                var collisionBehavior = 0;
                var viewBinder: IBinder? = null;
                var iconStyle = 0;
                var description: String? = null;
                var altitude = 0.0f;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    when (fieldId.toChar()) {
                        '\u0002' -> position = ConnectivityChecker.readParcelable<LatLng>(parcel, fieldId, LatLng.CREATOR);
                        '\u0003' -> title = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0004' -> snippet = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0005' -> iconBinder = ConnectivityChecker.readBinder(parcel, fieldId);
                        '\u0006' -> anchorU = ConnectivityChecker.readFloat(parcel, fieldId);
                        '\u0007' -> anchorV = ConnectivityChecker.readFloat(parcel, fieldId);
                        '\b' -> draggable = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\t' -> visible = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\n' -> flat = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\u000b' -> rotation = ConnectivityChecker.readFloat(parcel, fieldId);
                        '\f' -> windowAnchorU = ConnectivityChecker.readFloat(parcel, fieldId);
                        '\r' -> windowAnchorV = ConnectivityChecker.readFloat(parcel, fieldId);
                        '\u000e' -> alpha = ConnectivityChecker.readFloat(parcel, fieldId);
                        '\u000f' -> zIndex = ConnectivityChecker.readFloat(parcel, fieldId);
                        '\u0011' -> collisionBehavior = ConnectivityChecker.readInt(parcel, fieldId);
                        '\u0012' -> viewBinder = ConnectivityChecker.readBinder(parcel, fieldId);
                        '\u0013' -> iconStyle = ConnectivityChecker.readInt(parcel, fieldId);
                        '\u0014' -> description = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0015' -> altitude = ConnectivityChecker.readFloat(parcel, fieldId);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // The marker is created empty and then filled field by field from the locals.
                val marker = MarkerSpec();
                marker.anchorU = 0.5f;
                marker.anchorV = 1.0f;
                marker.visible = true;
                marker.flat = false;
                marker.rotation = 0.0f;
                marker.infoWindowAnchorU = 0.5f;
                marker.infoWindowAnchorV = 0.0f;
                marker.alpha = 1.0f;
                marker.collisionBehavior = 0;
                marker.position = position;
                marker.title = title;
                marker.snippet = snippet;
                // A missing field 5 leaves iconBinder null, and the icon is then set to null
                // without calling WrapperUtil.
                if (iconBinder == null) {
                    marker.icon = null;
                } else {
                    // IconDescriptor wraps the interface that WrapperUtil.asInterface returns for
                    // the raw binder.
                    marker.icon = IconDescriptor(WrapperUtil.asInterface(iconBinder));
                }
                marker.anchorU = anchorU;
                marker.anchorV = anchorV;
                marker.draggable = draggable;
                marker.visible = visible;
                marker.flat = flat;
                marker.rotation = rotation;
                marker.infoWindowAnchorU = windowAnchorU;
                marker.infoWindowAnchorV = windowAnchorV;
                marker.alpha = alpha;
                marker.zIndex = zIndex;
                marker.iconStyle = iconStyle;
                marker.collisionBehavior = collisionBehavior;
                // Unlike the icon, the view binder is given to asInterface even when it is null.
                // The null check is then made on the result.
                val viewWrapper: WrappedObject? = WrapperUtil.asInterface(viewBinder);
                // unwrap returns the object behind the wrapper. The cast to View? throws
                // ClassCastException if that object is non-null and not a View.
                marker.iconView = if (viewWrapper == null) null else WrapperUtil.unwrap(viewWrapper) as View?;
                marker.contentDescription = description;
                marker.altitude = altitude;
                return marker;
            }
            4 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var index = 0;
                // value is a nullable Float, so a null from readFloatBoxed stays distinct from
                // 0.0f. A missing field 3 also leaves it null.
                var value: Float? = null;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    when (fieldId.toChar()) {
                        '\u0002' -> index = ConnectivityChecker.readInt(parcel, fieldId);
                        '\u0003' -> value = ConnectivityChecker.readFloatBoxed(parcel, fieldId);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // The index defaults to 0 when field 2 is absent, so an empty record gives
                // IndexedFloat(0, null).
                return IndexedFloat(index, value);
            }
            5 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var points: ArrayList<LatLng>? = null;
                var width = 0.0f;
                var color = 0;
                var zIndex = 0.0f;
                var visible = false;
                var geodesic = false;
                var clickable = false;
                var startCap: StyleSpec? = null;
                var endCap: StyleSpec? = null;
                var jointType = 0;
                var pattern: ArrayList<IndexedFloat>? = null;
                // Fields 2, 12 and 13 are typed lists, each read with the CREATOR of its element
                // type. Each list stays null when its field is absent.
                var tileHolders: ArrayList<ElevationTileHolder>? = null;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    // Ids 2 to 13 are handled. The start and end caps in fields 9 and 10 are
                    // nested StyleSpec records.
                    when (fieldId.toChar()) {
                        '\u0002' -> points = ConnectivityChecker.readTypedList<LatLng>(parcel, fieldId, LatLng.CREATOR);
                        '\u0003' -> width = ConnectivityChecker.readFloat(parcel, fieldId);
                        '\u0004' -> color = ConnectivityChecker.readInt(parcel, fieldId);
                        '\u0005' -> zIndex = ConnectivityChecker.readFloat(parcel, fieldId);
                        '\u0006' -> visible = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\u0007' -> geodesic = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\b' -> clickable = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\t' -> startCap = ConnectivityChecker.readParcelable<StyleSpec>(parcel, fieldId, StyleSpec.CREATOR);
                        '\n' -> endCap = ConnectivityChecker.readParcelable<StyleSpec>(parcel, fieldId, StyleSpec.CREATOR);
                        '\u000b' -> jointType = ConnectivityChecker.readInt(parcel, fieldId);
                        '\f' -> pattern = ConnectivityChecker.readTypedList<IndexedFloat>(parcel, fieldId, IndexedFloat.CREATOR);
                        '\r' -> tileHolders = ConnectivityChecker.readTypedList<ElevationTileHolder>(parcel, fieldId, ElevationTileHolder.CREATOR);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // PolylineSpec takes its twelve values in the order of their field ids, 2 through
                // 13, from points to tileHolders.
                return PolylineSpec(points, width, color, zIndex, visible, geodesic, clickable, startCap, endCap, jointType, pattern, tileHolders);
            }
            6 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var binder: IBinder? = null;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    when (fieldId.toChar()) {
                        '\u0002' -> binder = ConnectivityChecker.readBinder(parcel, fieldId);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // A record without field 2 yields a BinderHolder that holds null.
                return BinderHolder(binder);
            }
            7 -> {
                // ParcelReader gets the parcel at its current position and does its own reading,
                // so no header, loop or finishObject runs for this kind.
                return ParcelReader(parcel)
            }
            8 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var flag = false;
                var binder: IBinder? = null;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    // Field 1 is the flag and field 2 the binder. Kind 9 uses the same two ids and
                    // adds field 3.
                    when (fieldId.toChar()) {
                        '\u0001' -> flag = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\u0002' -> binder = ConnectivityChecker.readBinder(parcel, fieldId);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                return FlagAndBinder(flag, binder);
            }
            9 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var flag = false;
                var binder: IBinder? = null;
                var secondBinder: IBinder? = null;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    when (fieldId.toChar()) {
                        '\u0001' -> flag = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\u0002' -> binder = ConnectivityChecker.readBinder(parcel, fieldId);
                        '\u0003' -> secondBinder = ConnectivityChecker.readBinder(parcel, fieldId);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // The second binder comes from field 3 and is passed last. Either binder is null
                // when its field is missing.
                return FlagAndTwoBinders(flag, binder, secondBinder);
            }
            // Kind 10 has no header. Kotlin evaluates the arguments left to right, so the reads
            // happen in this order: a double, then two LatLng2 values loaded with
            // DistanceSegment's class loader. The writer must produce exactly this sequence.
            10 -> return DistanceSegment(parcel.readDouble(), parcel.readParcelable<LatLng2>(DistanceSegment::class.java.classLoader), parcel.readParcelable<LatLng2>(DistanceSegment::class.java.classLoader))
            11 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var key: String? = null;
                var source: String? = null;
                var meta: HostMeta? = null;
                var time = 0L;
                var active = false;
                var triggerName: String? = null;
                // Three HostTask slots, for fields 8, 10 and 12, are each read with
                // HostTask.CREATOR and stay null when absent.
                var timedOutTask: HostTask? = null;
                var triggerTimeout = 0L;
                var triggeredTask: HostTask? = null;
                var lifetime = 0L;
                var expiredTask: HostTask? = null;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    // The long fields 9 and 11 sit between the task fields. Field 4 nests a
                    // HostMeta record, the type that kind 17 builds.
                    when (fieldId.toChar()) {
                        '\u0002' -> key = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0003' -> source = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0004' -> meta = ConnectivityChecker.readParcelable<HostMeta>(parcel, fieldId, HostMeta.CREATOR);
                        '\u0005' -> time = ConnectivityChecker.readLong(parcel, fieldId);
                        '\u0006' -> active = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\u0007' -> triggerName = ConnectivityChecker.readString(parcel, fieldId);
                        '\b' -> timedOutTask = ConnectivityChecker.readParcelable<HostTask>(parcel, fieldId, HostTask.CREATOR);
                        '\t' -> triggerTimeout = ConnectivityChecker.readLong(parcel, fieldId);
                        '\n' -> triggeredTask = ConnectivityChecker.readParcelable<HostTask>(parcel, fieldId, HostTask.CREATOR);
                        '\u000b' -> lifetime = ConnectivityChecker.readLong(parcel, fieldId);
                        '\f' -> expiredTask = ConnectivityChecker.readParcelable<HostTask>(parcel, fieldId, HostTask.CREATOR);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // HostRecord receives eleven values in field order, 2 through 12, from key to
                // expiredTask.
                return HostRecord(key, source, meta, time, active, triggerName, timedOutTask, triggerTimeout, triggeredTask, lifetime, expiredTask);
            }
            12 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var bundle: Bundle? = null;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    // Kind 12 reads its bundle from field 1. A bundle written under any other id
                    // is skipped, and the result then holds null.
                    when (fieldId.toChar()) {
                        '\u0001' -> bundle = ConnectivityChecker.readBundle(parcel, fieldId);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                return HostBundle(bundle);
            }
            13 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var bundle: Bundle? = null;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    // Only field 2 is read here, while HostBundle in kind 12 takes field 1. The
                    // two layouts therefore cannot read each other's data.
                    when (fieldId.toChar()) {
                        '\u0002' -> bundle = ConnectivityChecker.readBundle(parcel, fieldId);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                return HostPayload(bundle);
            }
            14 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var name: String? = null;
                var payload: HostPayload? = null;
                var origin: String? = null;
                var time = 0L;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    // Field 3 nests a HostPayload record, the type kind 13 builds, read with its
                    // own CREATOR.
                    when (fieldId.toChar()) {
                        '\u0002' -> name = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0003' -> payload = ConnectivityChecker.readParcelable<HostPayload>(parcel, fieldId, HostPayload.CREATOR);
                        '\u0004' -> origin = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0005' -> time = ConnectivityChecker.readLong(parcel, fieldId);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // Absent fields give null strings and payload and a time of 0.
                return HostTask(name, payload, origin, time);
            }
            15 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var name: String? = null;
                var time = 0L;
                var count = 0;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    when (fieldId.toChar()) {
                        '\u0001' -> name = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0002' -> time = ConnectivityChecker.readLong(parcel, fieldId);
                        '\u0003' -> count = ConnectivityChecker.readInt(parcel, fieldId);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // The constructor takes count, time and name, the reverse of field ids 1, 2 and 3.
                // Swapping arguments here would compile whenever the types still fit, so the order
                // needs care.
                return HostKey(count, time, name)
            }
            16 -> {
                // Locals are named after the parcel field they hold.
                val end = ConnectivityChecker.readHeader(parcel);
                var text2: String? = null;
                var text3: String? = null;
                var text4: String? = null;
                var text5: String? = null;
                var text8: String? = null;
                var text12: String? = null;
                var text19: String? = null;
                var flag21: Boolean? = null;
                var list23: ArrayList<String>? = null;
                var text24: String? = null;
                var text27: String? = null;
                var text35: String? = null;
                // The long fields start at 0 except time11. The strings start as null except
                // text25, text26, text31 and text36, which start as empty strings. A field absent
                // from the parcel keeps its starting value in HostConfig.
                var time6 = 0L;
                var time7 = 0L;
                var time13 = 0L;
                var time14 = 0L;
                var time22 = 0L;
                var time29 = 0L;
                var time34 = 0L;
                // time11 starts at the smallest Int value widened to Long rather than 0, and keeps
                // it when field 11 is absent.
                var time11 = -2147483648L;
                var text25: String? = "";
                var text26: String? = "";
                var text31: String? = "";
                var text36: String? = "";
                // flag9 and flag16 start true and number30 starts at 100. These values hold
                // whenever their fields are missing, while the other flags and ints start false or
                // 0.
                var flag9 = true;
                var flag10 = false;
                var number15 = 0;
                var flag16 = true;
                var flag18 = false;
                var flag28 = false;
                var number30 = 100;
                var number32 = 0;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    // Ids 17, 20 and 33 have no case and go to skipField like id 1 and any unknown
                    // id. The literals ' ', '"', '#' and '$' are ids 32, 34, 35 and 36.
                    when (fieldId.toChar()) {
                        '\u0002' -> text2 = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0003' -> text3 = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0004' -> text4 = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0005' -> text5 = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0006' -> time6 = ConnectivityChecker.readLong(parcel, fieldId);
                        '\u0007' -> time7 = ConnectivityChecker.readLong(parcel, fieldId);
                        '\b' -> text8 = ConnectivityChecker.readString(parcel, fieldId);
                        '\t' -> flag9 = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\n' -> flag10 = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\u000b' -> time11 = ConnectivityChecker.readLong(parcel, fieldId);
                        '\f' -> text12 = ConnectivityChecker.readString(parcel, fieldId);
                        '\r' -> time13 = ConnectivityChecker.readLong(parcel, fieldId);
                        '\u000e' -> time14 = ConnectivityChecker.readLong(parcel, fieldId);
                        '\u000f' -> number15 = ConnectivityChecker.readInt(parcel, fieldId);
                        '\u0010' -> flag16 = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\u0012' -> flag18 = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\u0013' -> text19 = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0015' -> {
                            // A size of 0 marks a null value.
                            val size = ConnectivityChecker.readSize(parcel, fieldId);
                            // A nonzero size means a value is present. checkSize is given the
                            // expected width of 4 before the int is read.
                            if (size == 0) {
                                flag21 = null;
                            } else {
                                ConnectivityChecker.checkSize(parcel, size, 4);
                                // Any nonzero int reads as true, so flag21 ends as null, false or
                                // true. For example, 2 gives true and 0 gives false.
                                flag21 = parcel.readInt() != 0;
                            }
                        }
                        '\u0016' -> time22 = ConnectivityChecker.readLong(parcel, fieldId);
                        '\u0017' -> list23 = ConnectivityChecker.readStringList(parcel, fieldId);
                        '\u0018' -> text24 = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0019' -> text25 = ConnectivityChecker.readString(parcel, fieldId);
                        '\u001a' -> text26 = ConnectivityChecker.readString(parcel, fieldId);
                        '\u001b' -> text27 = ConnectivityChecker.readString(parcel, fieldId);
                        '\u001c' -> flag28 = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\u001d' -> time29 = ConnectivityChecker.readLong(parcel, fieldId);
                        '\u001e' -> number30 = ConnectivityChecker.readInt(parcel, fieldId);
                        '\u001f' -> text31 = ConnectivityChecker.readString(parcel, fieldId);
                        ' ' -> number32 = ConnectivityChecker.readInt(parcel, fieldId);
                        '"' -> time34 = ConnectivityChecker.readLong(parcel, fieldId);
                        '#' -> text35 = ConnectivityChecker.readString(parcel, fieldId);
                        '$' -> text36 = ConnectivityChecker.readString(parcel, fieldId);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // HostConfig takes 32 values in field-id order. Ids 17, 20 and 33 have no
                // argument.
                return HostConfig(text2, text3, text4, text5, time6, time7, text8, flag9, flag10, time11, text12, time13, time14, number15, flag16, flag18, text19, flag21, time22, list23, text24, text25, text26, text27, flag28, time29, number30, text31, number32, time34, text35, text36);
            }
            17 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var number = 0;
                var name: String? = null;
                var time = 0L;
                // The long, float, string and double slots are nullable, and each stays null
                // unless its field is present.
                var longValue: Long? = null;
                var floatValue: Float? = null;
                var origin: String? = null;
                var stringValue: String? = null;
                var doubleValue: Double? = null;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    when (fieldId.toChar()) {
                        '\u0001' -> number = ConnectivityChecker.readInt(parcel, fieldId);
                        '\u0002' -> name = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0003' -> time = ConnectivityChecker.readLong(parcel, fieldId);
                        '\u0004' -> {
                            // A size of 0 marks a null value.
                            val size = ConnectivityChecker.readSize(parcel, fieldId);
                            if (size == 0) {
                                longValue = null;
                            } else {
                                // Width 8 is checked before the long is read.
                                ConnectivityChecker.checkSize(parcel, size, 8);
                                longValue = parcel.readLong();
                            }
                        }
                        '\u0005' -> floatValue = ConnectivityChecker.readFloatBoxed(parcel, fieldId);
                        '\u0006' -> origin = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0007' -> stringValue = ConnectivityChecker.readString(parcel, fieldId);
                        '\b' -> {
                            // Field 8 uses the same nullable layout as field 4, with an 8-byte
                            // double in place of the long.
                            val size = ConnectivityChecker.readSize(parcel, fieldId);
                            if (size == 0) {
                                doubleValue = null;
                            } else {
                                ConnectivityChecker.checkSize(parcel, size, 8);
                                doubleValue = parcel.readDouble();
                            }
                        }
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // HostMeta's arguments follow field order 1 through 8. number defaults to 0 and
                // time to 0L.
                return HostMeta(number, name, time, longValue, floatValue, origin, stringValue, doubleValue)
            }
            18 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var code = 0;
                var status = 0;
                var intent: Intent? = null;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    // The Intent in field 3 is read with the platform Intent.CREATOR. code and
                    // status default to 0.
                    when (fieldId.toChar()) {
                        '\u0001' -> code = ConnectivityChecker.readInt(parcel, fieldId);
                        '\u0002' -> status = ConnectivityChecker.readInt(parcel, fieldId);
                        '\u0003' -> intent = ConnectivityChecker.readParcelable<Intent>(parcel, fieldId, Intent.CREATOR);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // Arguments follow field order 1, 2 and 3.
                return IntentRequest(code, status, intent);
            }
            19 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var items: ArrayList<String>? = null;
                var name: String? = null;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    when (fieldId.toChar()) {
                        '\u0001' -> items = ConnectivityChecker.readStringList(parcel, fieldId);
                        '\u0002' -> name = ConnectivityChecker.readString(parcel, fieldId);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // NamedItems takes name first, although its field id 2 comes after the list in
                // field 1.
                return NamedItems(name, items);
            }
            20 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var request: ActionRequest? = null;
                var source: ActionSource? = null;
                var version = 0;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    // Field 1 is an int version, and fields 2 and 3 nest ActionRequest and
                    // ActionSource records, each read with its own CREATOR.
                    when (fieldId.toChar()) {
                        '\u0001' -> version = ConnectivityChecker.readInt(parcel, fieldId);
                        '\u0002' -> request = ConnectivityChecker.readParcelable<ActionRequest>(parcel, fieldId, ActionRequest.CREATOR);
                        '\u0003' -> source = ConnectivityChecker.readParcelable<ActionSource>(parcel, fieldId, ActionSource.CREATOR);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // The version is passed first, then the request and the source, each null if its
                // field was missing.
                return ActionTarget(version, request, source);
            }
            21 -> {
                // ParcelImpl, from the androidx versionedparcelable library, reads its own content
                // from the parcel, so this kind uses no field loop.
                return ParcelImpl(parcel)
            }
            22 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var first: String? = null;
                var second: String? = null;
                var third: String? = null;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    // Three string fields with ids 1 to 3. Each stays null when absent.
                    when (fieldId.toChar()) {
                        '\u0001' -> first = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0002' -> second = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0003' -> third = ConnectivityChecker.readString(parcel, fieldId);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                return StringTriple(first, second, third)
            }
            23 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var first = 0;
                var second = 0;
                var third = 0;
                var fourth = 0;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    // Four int fields with ids 1 to 4. Each defaults to 0 when missing.
                    when (fieldId.toChar()) {
                        '\u0001' -> first = ConnectivityChecker.readInt(parcel, fieldId);
                        '\u0002' -> second = ConnectivityChecker.readInt(parcel, fieldId);
                        '\u0003' -> third = ConnectivityChecker.readInt(parcel, fieldId);
                        '\u0004' -> fourth = ConnectivityChecker.readInt(parcel, fieldId);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // AppTheme receives the four ints in field order.
                return AppTheme(first, second, third, fourth);
            }
            24 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var data: ByteArray? = null;
                var digest: String? = null;
                var descriptor: ParcelFileDescriptor? = null;
                var uri: Uri? = null;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    // The asset's content may come as inline bytes in field 2, a digest string, a
                    // file descriptor or a Uri. Each one that is absent stays null.
                    when (fieldId.toChar()) {
                        '\u0002' -> data = ConnectivityChecker.readByteArray(parcel, fieldId);
                        '\u0003' -> digest = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0004' -> descriptor = ConnectivityChecker.readParcelable<ParcelFileDescriptor>(parcel, fieldId, ParcelFileDescriptor.CREATOR);
                        '\u0005' -> uri = ConnectivityChecker.readParcelable<Uri>(parcel, fieldId, Uri.CREATOR);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // Asset takes the four values in field order 2 through 5.
                return Asset(data, digest, descriptor, uri)
            }
            25 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var name: String? = null;
                var address: String? = null;
                var type = 0;
                var role = 0;
                var enabled = false;
                var connected = false;
                var peerNodeId: String? = null;
                var priorityFlag = false;
                var nodeId: String? = null;
                var packageName: String? = null;
                var retryStrategy = 0;
                var packages: ArrayList<String>? = null;
                var migrating = false;
                // syncEnabled starts true, unlike the other flags, so a record without field 15 is
                // built with it on.
                var syncEnabled = true;
                var channelConfig: ChannelConfig? = null;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    // Ids 2 to 16 are read. Field 16 nests a ChannelConfig, the type kind 26
                    // builds, and field 13 is a string list.
                    when (fieldId.toChar()) {
                        '\u0002' -> name = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0003' -> address = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0004' -> type = ConnectivityChecker.readInt(parcel, fieldId);
                        '\u0005' -> role = ConnectivityChecker.readInt(parcel, fieldId);
                        '\u0006' -> enabled = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\u0007' -> connected = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\b' -> peerNodeId = ConnectivityChecker.readString(parcel, fieldId);
                        '\t' -> priorityFlag = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\n' -> nodeId = ConnectivityChecker.readString(parcel, fieldId);
                        '\u000b' -> packageName = ConnectivityChecker.readString(parcel, fieldId);
                        '\f' -> retryStrategy = ConnectivityChecker.readInt(parcel, fieldId);
                        '\r' -> packages = ConnectivityChecker.readStringList(parcel, fieldId);
                        '\u000e' -> migrating = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\u000f' -> syncEnabled = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\u0010' -> channelConfig = ConnectivityChecker.readParcelable<ChannelConfig>(parcel, fieldId, ChannelConfig.CREATOR);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // ConnectionConfiguration takes 15 values in field order 2 through 16.
                return ConnectionConfiguration(name, address, type, role, enabled, connected, peerNodeId, priorityFlag, nodeId, packageName, retryStrategy, packages, migrating, syncEnabled, channelConfig)
            }
            26 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var items: ArrayList<ChannelItem>? = null;
                var firstNames: ArrayList<String>? = null;
                var secondNames: ArrayList<String>? = null;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    // Field 1 is a typed list of ChannelItem, the type kind 27 builds, and fields
                    // 2 and 3 are string lists.
                    when (fieldId.toChar()) {
                        '\u0001' -> items = ConnectivityChecker.readTypedList<ChannelItem>(parcel, fieldId, ChannelItem.CREATOR);
                        '\u0002' -> firstNames = ConnectivityChecker.readStringList(parcel, fieldId);
                        '\u0003' -> secondNames = ConnectivityChecker.readStringList(parcel, fieldId);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // Arguments follow field order 1 to 3, and each list is null when its field is
                // missing.
                return ChannelConfig(items, firstNames, secondNames)
            }
            27 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var uri: Uri? = null;
                var flags = 0;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    when (fieldId.toChar()) {
                        '\u0001' -> uri = ConnectivityChecker.readParcelable<Uri>(parcel, fieldId, Uri.CREATOR);
                        '\u0002' -> flags = ConnectivityChecker.readInt(parcel, fieldId);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // flags defaults to 0 and uri to null when their fields are missing.
                return ChannelItem(uri, flags)
            }
            28 -> {
                val end = ConnectivityChecker.readHeader(parcel);
                var name: String? = null;
                var first = 0;
                var second = 0;
                var firstFlag = false;
                var secondFlag = false;
                while (parcel.dataPosition() < end) {
                    val fieldId = parcel.readInt();
                    // The name is in field 2, two ints in fields 3 and 4, and two flags in fields
                    // 5 and 6.
                    when (fieldId.toChar()) {
                        '\u0002' -> name = ConnectivityChecker.readString(parcel, fieldId);
                        '\u0003' -> first = ConnectivityChecker.readInt(parcel, fieldId);
                        '\u0004' -> second = ConnectivityChecker.readInt(parcel, fieldId);
                        '\u0005' -> firstFlag = ConnectivityChecker.readBoolean(parcel, fieldId);
                        '\u0006' -> secondFlag = ConnectivityChecker.readBoolean(parcel, fieldId);
                        else -> ConnectivityChecker.skipField(parcel, fieldId);
                    }
                }
                ConnectivityChecker.finishObject(parcel, end);
                // StatusRecord takes the five values in field order.
                return StatusRecord(name, first, second, firstFlag, secondFlag)
            }
            else -> {
                // Any kind outside 0 to 28 builds a MediaItem from the support media library,
                // which reads the parcel itself.
                return MediaItem(parcel)
            }
        }
    }

    /**
     * Maps kind to the same type as createFromParcel and returns an array of nulls of that type.
     * The array's runtime element type is the concrete class, so the unchecked cast to Array<Any?>
     * succeeds on the JVM, but storing an object of another type in the array throws
     * ArrayStoreException. When a kind is added, both when blocks must change together.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<Any?> {
        // size goes straight to arrayOfNulls. A negative size makes the array creation throw
        // NegativeArraySizeException, and 0 gives an empty array.
        when (kind) {
            0 -> {
                // Kind 0 pairs with the CircleSpec branch of createFromParcel.
                return arrayOfNulls<CircleSpec>(size) as Array<Any?>
            }
            1 -> {
                return arrayOfNulls<LatLngBounds>(size) as Array<Any?>
            }
            2 -> {
                return arrayOfNulls<LatLng>(size) as Array<Any?>
            }
            3 -> {
                return arrayOfNulls<MarkerSpec>(size) as Array<Any?>
            }
            4 -> {
                return arrayOfNulls<IndexedFloat>(size) as Array<Any?>
            }
            5 -> {
                return arrayOfNulls<PolylineSpec>(size) as Array<Any?>
            }
            6 -> {
                return arrayOfNulls<BinderHolder>(size) as Array<Any?>
            }
            7 -> {
                // Kind 7 pairs with ParcelReader, which reads the parcel itself in
                // createFromParcel.
                return arrayOfNulls<ParcelReader>(size) as Array<Any?>
            }
            8 -> {
                return arrayOfNulls<FlagAndBinder>(size) as Array<Any?>
            }
            9 -> {
                return arrayOfNulls<FlagAndTwoBinders>(size) as Array<Any?>
            }
            10 -> {
                return arrayOfNulls<DistanceSegment>(size) as Array<Any?>
            }
            11 -> {
                return arrayOfNulls<HostRecord>(size) as Array<Any?>
            }
            12 -> {
                return arrayOfNulls<HostBundle>(size) as Array<Any?>
            }
            13 -> {
                return arrayOfNulls<HostPayload>(size) as Array<Any?>
            }
            14 -> {
                return arrayOfNulls<HostTask>(size) as Array<Any?>
            }
            15 -> {
                return arrayOfNulls<HostKey>(size) as Array<Any?>
            }
            16 -> {
                return arrayOfNulls<HostConfig>(size) as Array<Any?>
            }
            17 -> {
                return arrayOfNulls<HostMeta>(size) as Array<Any?>
            }
            18 -> {
                return arrayOfNulls<IntentRequest>(size) as Array<Any?>
            }
            19 -> {
                return arrayOfNulls<NamedItems>(size) as Array<Any?>
            }
            20 -> {
                return arrayOfNulls<ActionTarget>(size) as Array<Any?>
            }
            21 -> {
                return arrayOfNulls<ParcelImpl>(size) as Array<Any?>
            }
            22 -> {
                return arrayOfNulls<StringTriple>(size) as Array<Any?>
            }
            23 -> {
                return arrayOfNulls<AppTheme>(size) as Array<Any?>
            }
            24 -> {
                return arrayOfNulls<Asset>(size) as Array<Any?>
            }
            25 -> {
                return arrayOfNulls<ConnectionConfiguration>(size) as Array<Any?>
            }
            26 -> {
                return arrayOfNulls<ChannelConfig>(size) as Array<Any?>
            }
            27 -> {
                return arrayOfNulls<ChannelItem>(size) as Array<Any?>
            }
            28 -> {
                return arrayOfNulls<StatusRecord>(size) as Array<Any?>
            }
            else -> {
                // The fallback matches the MediaItem branch of createFromParcel for any kind not
                // listed.
                return arrayOfNulls<MediaItem>(size) as Array<Any?>
            }
        }
    }
}

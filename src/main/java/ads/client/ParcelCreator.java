/*
 * Rebuilds this package's parcelable value classes from a Parcel and allocates typed arrays of
 * them, with the type field choosing the class. Each value class shares this one creator class and
 * passes its own number: SignalParcel uses 10, and CodeParcel uses 11, which lands in the default
 * branch. createFromParcel and newArray switch on the same numbers and must stay in step, so a
 * creator that reads SignalParcel objects also allocates SignalParcel arrays. Every read branch
 * follows one pattern: the value from m8.v0_2.c0 is the loop limit, each header int is dispatched
 * on its low 16 bits, and the same limit goes to m8.v0_2.w once the loop ends.
 */
package ads.client;

import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Implements the raw Parcelable.Creator, so results come back as Object and Object[] and must be
 * cast, as the nested reads in cases 3, 7, 8 and 10 do.
 */
public final class ParcelCreator implements Parcelable.Creator {
    // Selects which parcelable class this creator reads and allocates.
    public final int type;

    /**
     * Any int is accepted: 0 to 10 pick a specific class, and every other value, such as 11, -1 or
     * 12, falls to the CodeParcel branches of both methods.
     */
    public ParcelCreator(int type) {
        this.type = type;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields missing from the parcel keep their starting values of null, 0, 0L or false. If a
        // field id appears twice, the value read last wins, because each read simply overwrites
        // the local.
        switch (this.type) {
            case 0: {
                // PairParcel: field 1 becomes first and field 2 becomes second, both taken from
                // the String result of m8.v0_2.j; any other id goes to m8.v0_2.W.
                int end = m8.v0_2.c0(parcel);
                String first = null;
                String second = null;
                // The loop runs while dataPosition is below end. readInt moves the position 4
                // bytes past each header before the matching helper is called with that header.
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // The char cast keeps only the low 16 bits of the header, so a header whose
                    // low half is 1 selects field 1 whatever its upper half holds.
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        first = m8.v0_2.j(parcel, header);
                    } else if (fieldId != 2) {
                        // Unknown ids are not ignored; their header is passed to m8.v0_2.W, so
                        // every header read is handed to exactly one helper.
                        m8.v0_2.W(parcel, header);
                    } else {
                        second = m8.v0_2.j(parcel, header);
                    }
                }
                // The same end value that bounded the loop is passed to m8.v0_2.w before the
                // object is built, in this branch and in every other one.
                m8.v0_2.w(parcel, end);
                return new PairParcel(first, second);
            }
            // CountParcel: only field 2 is read, as an int through m8.v0_2.P. If no field 2 is
            // present, the count stays 0.
            case 1: {
                int end = m8.v0_2.c0(parcel);
                int count = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 2) {
                        m8.v0_2.W(parcel, header);
                    } else {
                        count = m8.v0_2.P(parcel, header);
                    }
                }
                m8.v0_2.w(parcel, end);
                return new CountParcel(count);
            }
            // VersionParcel: field ids 1, 2 and 3 map to versionCode, apiVersion and packageName,
            // which is also the order the constructor takes them.
            case 2: {
                int end = m8.v0_2.c0(parcel);
                String packageName = null;
                int versionCode = 0;
                int apiVersion = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        versionCode = m8.v0_2.P(parcel, header);
                    } else if (fieldId == 2) {
                        apiVersion = m8.v0_2.P(parcel, header);
                    } else if (fieldId != 3) {
                        m8.v0_2.W(parcel, header);
                    } else {
                        packageName = m8.v0_2.j(parcel, header);
                    }
                }
                m8.v0_2.w(parcel, end);
                return new VersionParcel(versionCode, apiVersion, packageName);
            }
            // AdRequestParcel: ids 1 to 3 are an int and two strings, id 4 is a nested
            // AdRequestParcel read through AdRequestParcel.CREATOR, and id 5 is an IBinder. One
            // request can therefore carry another nested inside it at field 4.
            case 3: {
                int end = m8.v0_2.c0(parcel);
                int versionCode = 0;
                String userAgentString = null;
                String recommendedUserAgentName = null;
                AdRequestParcel requestAgentParcel = null;
                IBinder clientSignalsToken = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        versionCode = m8.v0_2.P(parcel, header);
                    } else if (fieldId == 2) {
                        userAgentString = m8.v0_2.j(parcel, header);
                    } else if (fieldId == 3) {
                        recommendedUserAgentName = m8.v0_2.j(parcel, header);
                    } else if (fieldId == 4) {
                        requestAgentParcel = (AdRequestParcel) m8.v0_2.i(parcel, header, AdRequestParcel.CREATOR);
                    } else if (fieldId != 5) {
                        m8.v0_2.W(parcel, header);
                    } else {
                        // Field 5 is kept as an IBinder through m8.v0_2.O rather than as a
                        // parcelable value.
                        clientSignalsToken = m8.v0_2.O(parcel, header);
                    }
                }
                m8.v0_2.w(parcel, end);
                return new AdRequestParcel(versionCode, userAgentString, recommendedUserAgentName, requestAgentParcel, clientSignalsToken);
            }
            // SizeParcel: field 1 is width and field 2 is height. The locals declare height first,
            // but the constructor takes width first, matching the ids.
            case 4: {
                int end = m8.v0_2.c0(parcel);
                int height = 0;
                int width = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        width = m8.v0_2.P(parcel, header);
                    } else if (fieldId != 2) {
                        m8.v0_2.W(parcel, header);
                    } else {
                        height = m8.v0_2.P(parcel, header);
                    }
                }
                m8.v0_2.w(parcel, end);
                return new SizeParcel(width, height);
            }
            // NameParcel: only field id 15 is read, into tag. Ids 1 to 14 and all others go to W,
            // so a parcel with no field 15 yields a null tag.
            case 5: {
                int end = m8.v0_2.c0(parcel);
                String tag = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 15) {
                        m8.v0_2.W(parcel, header);
                    } else {
                        tag = m8.v0_2.j(parcel, header);
                    }
                }
                m8.v0_2.w(parcel, end);
                return new NameParcel(tag);
            }
            // FlagsParcel: ids 2, 3 and 4 set bounceLogic, autoClicks and lookingCutouts. The
            // constructor takes them in that id order, not in the order the locals are declared.
            case 6: {
                int end = m8.v0_2.c0(parcel);
                boolean autoClicks = false;
                boolean lookingCutouts = false;
                boolean bounceLogic = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            if (fieldId != 4) {
                                m8.v0_2.W(parcel, header);
                            } else {
                                lookingCutouts = m8.v0_2.J(parcel, header);
                            }
                        } else {
                            autoClicks = m8.v0_2.J(parcel, header);
                        }
                    } else {
                        bounceLogic = m8.v0_2.J(parcel, header);
                    }
                }
                m8.v0_2.w(parcel, end);
                return new FlagsParcel(bounceLogic, autoClicks, lookingCutouts);
            }
            // AdConfigParcel: 26 field ids, each with its own switch case. The constructor
            // arguments follow id order 1 through 26, so version from id 1 comes first and expiry
            // from id 26 comes last, even though expiry is declared second among the locals.
            case 7: {
                int end = m8.v0_2.c0(parcel);
                long timestamp = 0L;
                long expiry = 0L;
                Bundle extras = null;
                ArrayList keywords = null;
                String text = null;
                NameParcel nameParcel = null;
                Location location = null;
                String url = null;
                Bundle networkExtras = null;
                Bundle targeting = null;
                ArrayList categories = null;
                String agent = null;
                String packageName = null;
                PairParcel pairParcel = null;
                String rating = null;
                ArrayList urls = null;
                String adString = null;
                int version = 0;
                int mode = 0;
                boolean enabled = false;
                int option = 0;
                boolean manual = false;
                boolean familyFlag = false;
                int consent = 0;
                int timeout = 0;
                int priority = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // The switch works on the char directly, so ids 0 and 27 or above reach
                    // default and are skipped.
                    switch ((char) header) {
                        case 1:
                            version = m8.v0_2.P(parcel, header);
                            break;
                        case 2:
                            // Ids 2 and 26 are the only long fields here, both read with m8.v0_2.R
                            // into locals that start at 0L.
                            timestamp = m8.v0_2.R(parcel, header);
                            break;
                        case 3:
                            // Ids 3, 13 and 14 fill Bundle locals through m8.v0_2.g, and ids 5, 15
                            // and 22 fill ArrayList locals through m8.v0_2.k.
                            extras = m8.v0_2.g(parcel, header);
                            break;
                        case 4:
                            mode = m8.v0_2.P(parcel, header);
                            break;
                        case 5:
                            keywords = m8.v0_2.k(parcel, header);
                            break;
                        case 6:
                            enabled = m8.v0_2.J(parcel, header);
                            break;
                        case 7:
                            option = m8.v0_2.P(parcel, header);
                            break;
                        case 8:
                            manual = m8.v0_2.J(parcel, header);
                            break;
                        case 9:
                            text = m8.v0_2.j(parcel, header);
                            break;
                        case 10:
                            // Ids 10, 11 and 19 are nested parcelables, each read through its own
                            // class's CREATOR and cast; id 11 uses the platform's
                            // Location.CREATOR.
                            nameParcel = (NameParcel) m8.v0_2.i(parcel, header, NameParcel.CREATOR);
                            break;
                        case 11:
                            location = (Location) m8.v0_2.i(parcel, header, Location.CREATOR);
                            break;
                        case 12:
                            url = m8.v0_2.j(parcel, header);
                            break;
                        case 13:
                            networkExtras = m8.v0_2.g(parcel, header);
                            break;
                        case 14:
                            targeting = m8.v0_2.g(parcel, header);
                            break;
                        case 15:
                            categories = m8.v0_2.k(parcel, header);
                            break;
                        case 16:
                            agent = m8.v0_2.j(parcel, header);
                            break;
                        case 17:
                            packageName = m8.v0_2.j(parcel, header);
                            break;
                        case 18:
                            familyFlag = m8.v0_2.J(parcel, header);
                            break;
                        case 19:
                            pairParcel = (PairParcel) m8.v0_2.i(parcel, header, PairParcel.CREATOR);
                            break;
                        case 20:
                            consent = m8.v0_2.P(parcel, header);
                            break;
                        case 21:
                            rating = m8.v0_2.j(parcel, header);
                            break;
                        case 22:
                            urls = m8.v0_2.k(parcel, header);
                            break;
                        case 23:
                            timeout = m8.v0_2.P(parcel, header);
                            break;
                        case 24:
                            adString = m8.v0_2.j(parcel, header);
                            break;
                        case 25:
                            priority = m8.v0_2.P(parcel, header);
                            break;
                        case 26:
                            expiry = m8.v0_2.R(parcel, header);
                            break;
                        default:
                            m8.v0_2.W(parcel, header);
                            break;
                    }
                }
                m8.v0_2.w(parcel, end);
                return new AdConfigParcel(version, timestamp, extras, mode, keywords, enabled, option, manual, text, nameParcel, location, url, networkExtras, targeting, categories,
                        agent, packageName, familyFlag, pairParcel, consent, rating, urls, timeout, adString, priority, expiry);
            }
            // AdSettingsParcel: there is no case for id 1, so a field 1 in the data falls to
            // default and is skipped; ids 2 to 16 are read.
            case 8: {
                int end = m8.v0_2.c0(parcel);
                String formatName = null;
                AdSettingsParcel[] supportedSizes = null;
                int height = 0;
                int heightPixels = 0;
                boolean isNative = false;
                int width = 0;
                int widthPixels = 0;
                boolean fullWidth = false;
                boolean autoHeight = false;
                boolean fluid = false;
                boolean nativeStyle = false;
                boolean interscroller = false;
                boolean inlineAdaptive = false;
                boolean anchored = false;
                boolean searchSize = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            formatName = m8.v0_2.j(parcel, header);
                            break;
                        case 3:
                            height = m8.v0_2.P(parcel, header);
                            break;
                        case 4:
                            heightPixels = m8.v0_2.P(parcel, header);
                            break;
                        case 5:
                            isNative = m8.v0_2.J(parcel, header);
                            break;
                        case 6:
                            width = m8.v0_2.P(parcel, header);
                            break;
                        case 7:
                            widthPixels = m8.v0_2.P(parcel, header);
                            break;
                        case 8:
                            // Id 8 is an array of AdSettingsParcel read through
                            // AdSettingsParcel.CREATOR with m8.v0_2.l, so one settings object can
                            // carry an array of others.
                            supportedSizes = (AdSettingsParcel[]) m8.v0_2.l(parcel, header, AdSettingsParcel.CREATOR);
                            break;
                        case 9:
                            fullWidth = m8.v0_2.J(parcel, header);
                            break;
                        case 10:
                            autoHeight = m8.v0_2.J(parcel, header);
                            break;
                        case 11:
                            fluid = m8.v0_2.J(parcel, header);
                            break;
                        case 12:
                            nativeStyle = m8.v0_2.J(parcel, header);
                            break;
                        case 13:
                            interscroller = m8.v0_2.J(parcel, header);
                            break;
                        case 14:
                            inlineAdaptive = m8.v0_2.J(parcel, header);
                            break;
                        case 15:
                            anchored = m8.v0_2.J(parcel, header);
                            break;
                        case 16:
                            searchSize = m8.v0_2.J(parcel, header);
                            break;
                        default:
                            m8.v0_2.W(parcel, header);
                            break;
                    }
                }
                m8.v0_2.w(parcel, end);
                // The constructor arguments follow id order 2 to 16, even though supportedSizes
                // from id 8 is declared second among the locals.
                return new AdSettingsParcel(formatName, height, heightPixels, isNative, width, widthPixels, supportedSizes, fullWidth, autoHeight, fluid, nativeStyle, interscroller, inlineAdaptive, anchored, searchSize);
            }
            // TimestampParcel: ids 1, 2, 3 and 4 fill version, code, message and timestamp. The
            // constructor takes timestamp before message, so ids 4 and 3 swap places in the call.
            case 9: {
                int end = m8.v0_2.c0(parcel);
                long timestamp = 0L;
                String message = null;
                int version = 0;
                int code = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        version = m8.v0_2.P(parcel, header);
                    } else if (fieldId == 2) {
                        code = m8.v0_2.P(parcel, header);
                    } else if (fieldId == 3) {
                        message = m8.v0_2.j(parcel, header);
                    } else if (fieldId != 4) {
                        m8.v0_2.W(parcel, header);
                    } else {
                        timestamp = m8.v0_2.R(parcel, header);
                    }
                }
                m8.v0_2.w(parcel, end);
                return new TimestampParcel(version, code, timestamp, message);
            }
            // SignalParcel: ids 1 to 8 mirror SignalParcel.writeToParcel, with id 2 a long read by
            // R and id 3 a nested AdRequestParcel. The constructor follows id order.
            case 10: {
                int end = m8.v0_2.c0(parcel);
                String name = null;
                AdRequestParcel requestInfo = null;
                Bundle extras = null;
                String requestId = null;
                String adUnitId = null;
                String mediationId = null;
                String sessionId = null;
                long timestamp = 0L;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            name = m8.v0_2.j(parcel, header);
                            break;
                        case 2:
                            timestamp = m8.v0_2.R(parcel, header);
                            break;
                        case 3:
                            requestInfo = (AdRequestParcel) m8.v0_2.i(parcel, header, AdRequestParcel.CREATOR);
                            break;
                        case 4:
                            extras = m8.v0_2.g(parcel, header);
                            break;
                        case 5:
                            requestId = m8.v0_2.j(parcel, header);
                            break;
                        case 6:
                            adUnitId = m8.v0_2.j(parcel, header);
                            break;
                        case 7:
                            mediationId = m8.v0_2.j(parcel, header);
                            break;
                        case 8:
                            sessionId = m8.v0_2.j(parcel, header);
                            break;
                        default:
                            m8.v0_2.W(parcel, header);
                            break;
                    }
                }
                m8.v0_2.w(parcel, end);
                return new SignalParcel(name, timestamp, requestInfo, extras, requestId, adUnitId, mediationId, sessionId);
            }
            // Reached for type 11 from CodeParcel.CREATOR and for any number outside 0 to 10. Only
            // id 2 is read, as the code, which stays 0 if the field is absent.
            default: {
                int end = m8.v0_2.c0(parcel);
                int code = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 2) {
                        m8.v0_2.W(parcel, header);
                    } else {
                        code = m8.v0_2.P(parcel, header);
                    }
                }
                m8.v0_2.w(parcel, end);
                return new CodeParcel(code);
            }
        }
    }

    /**
     * Allocates an array of the class that createFromParcel builds for the same type, with every
     * slot null, and types outside 0 to 10 give CodeParcel[]. A negative size throws
     * NegativeArraySizeException when the array is created.
     */
    @Override
    public final Object[] newArray(int size) {
        switch (this.type) {
            case 0:
                return new PairParcel[size];
            case 1:
                return new CountParcel[size];
            case 2:
                return new VersionParcel[size];
            case 3:
                return new AdRequestParcel[size];
            case 4:
                return new SizeParcel[size];
            case 5:
                return new NameParcel[size];
            case 6:
                return new FlagsParcel[size];
            case 7:
                return new AdConfigParcel[size];
            case 8:
                return new AdSettingsParcel[size];
            case 9:
                return new TimestampParcel[size];
            case 10:
                return new SignalParcel[size];
            default:
                return new CodeParcel[size];
        }
    }
}

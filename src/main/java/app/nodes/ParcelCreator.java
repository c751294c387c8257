/*
 * Rebuilds this package's parcelable types from a Parcel, with each Creator instance fixed to one
 * type by an integer kind. For every object, createFromParcel gets an end bound and then loops
 * over field headers. It switches on the field id in each header's low 16 bits, stores known ids
 * in locals and skips unknown ones. Once the bound is reached it checks the final position and
 * calls the type's constructor. Nested objects and lists are decoded by passing another type's
 * CREATOR to the reader. newArray follows the same kind mapping, and in both methods any kind
 * outside 0 to 22 falls through to IntFlagValue.
 */
package app.nodes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;

import java.util.ArrayList;

import parcelreader.ConnectivityChecker;

public final class ParcelCreator implements Parcelable.Creator {
    /**
     * Chooses the target type in both methods. The package's classes pass their own numbers:
     * IntStringValue uses 1, ByteArrayPayload 2 and IntBoolValue 3, which match the cases below.
     */
    public final int kind;

    public ParcelCreator(int i) {
        this.kind = i;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int kind = this.kind;
        // str and intValue are shared by several cases. They start out null and 0 because exactly
        // one case runs per call.
        String str = null;
        int intValue = 0;
        switch (kind) {
            case 0: {
                // Gives the end bound that the field loop compares dataPosition against. Every
                // case begins with this call, so the parcel has to be positioned at the start of
                // an object.
                int end = ConnectivityChecker.readObjectEnd(parcel);
                NodeRecord nodeRecord = null;
                // Reads one field per pass and stops once the position reaches end, so fields may
                // come in any order.
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // The char cast keeps only the low 16 bits of the header as the field id. A
                    // header of 0x00040002 therefore selects id 2, whatever its upper bits hold.
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            // An unknown id is skipped, not rejected. skipField receives the whole
                            // header, and the loop then goes on with the next header.
                            ConnectivityChecker.skipField(parcel, header);
                        } else {
                            // Field 3 is a nested object decoded through NodeRecord.CREATOR, the
                            // type that kind 7 builds. If field 3 is absent, the response holds
                            // null.
                            nodeRecord = (NodeRecord) ConnectivityChecker.readParcelable(parcel, header, NodeRecord.CREATOR);
                        }
                    } else {
                        intValue = ConnectivityChecker.readInt(parcel, header);
                    }
                }
                // Runs once the loop has exited, with the same end bound, before the object is
                // built. Because the loop stops whenever dataPosition is at or past end, this is
                // where the final position is checked.
                ConnectivityChecker.checkAtEnd(parcel, end);
                // Kind 0 reads an int under id 2 and a nested record under id 3; kinds 8 and 11
                // use the same layout with other record types.
                return new NodeRecordResponse(intValue, nodeRecord);
            }
            // Reads back what IntStringValue.writeToParcel writes: the int under id 2 and the
            // string under id 3. Id 1 is not read.
            case 1: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                String text = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            ConnectivityChecker.skipField(parcel, header);
                        } else {
                            text = ConnectivityChecker.readString(parcel, header);
                        }
                    } else {
                        intValue = ConnectivityChecker.readInt(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                return new IntStringValue(intValue, text);
            }
            // Reads back what ByteArrayPayload.writeToParcel writes: the ints under ids 1 and 2
            // and the bytes under id 3.
            case 2: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                int secondInt = 0;
                byte[] bytes = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                ConnectivityChecker.skipField(parcel, header);
                            } else {
                                bytes = ConnectivityChecker.readByteArray(parcel, header);
                            }
                        } else {
                            secondInt = ConnectivityChecker.readInt(parcel, header);
                        }
                    } else {
                        intValue = ConnectivityChecker.readInt(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                // The constructor takes the bytes first. For example, fields 1=7, 2=9 and 3=[a]
                // give bytes [a], firstValue 7 and secondValue 9.
                return new ByteArrayPayload(bytes, intValue, secondInt);
            }
            // Reads back what IntBoolValue.writeToParcel writes: the int under id 1 and the flag
            // under id 2, where it was written as int 1 or 0.
            case 3: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ConnectivityChecker.skipField(parcel, header);
                        } else {
                            flag = ConnectivityChecker.readBoolean(parcel, header);
                        }
                    } else {
                        intValue = ConnectivityChecker.readInt(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                return new IntBoolValue(intValue, flag);
            }
            // Id 1 is the string and ids 2 and 3 are the ints, but the constructor takes the ints
            // first.
            case 4: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                String text = null;
                int firstInt = 0;
                int secondInt = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                ConnectivityChecker.skipField(parcel, header);
                            } else {
                                secondInt = ConnectivityChecker.readInt(parcel, header);
                            }
                        } else {
                            firstInt = ConnectivityChecker.readInt(parcel, header);
                        }
                    } else {
                        text = ConnectivityChecker.readString(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                // For example, fields 1="x", 2=5 and 3=6 give IntPairLabel(5, 6, "x"). Kinds 20
                // and 21 embed this type as a nested field.
                return new IntPairLabel(firstInt, secondInt, text);
            }
            // Ids 2 to 5 map to the constructor arguments in order. Id 5 is stored in the shared
            // str, and id 1 is not read.
            case 5: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                int number = 0;
                String text = null;
                byte[] bytes = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            if (fieldId != 4) {
                                if (fieldId != 5) {
                                    ConnectivityChecker.skipField(parcel, header);
                                } else {
                                    str = ConnectivityChecker.readString(parcel, header);
                                }
                            } else {
                                bytes = ConnectivityChecker.readByteArray(parcel, header);
                            }
                        } else {
                            text = ConnectivityChecker.readString(parcel, header);
                        }
                    } else {
                        number = ConnectivityChecker.readInt(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                return new StringBytesMessage(number, text, bytes, str);
            }
            // Id 1 is a string stored in the shared str, and id 2 is a DataHolder from the Play
            // services data library, decoded through its own CREATOR.
            case 6: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                DataHolder dataHolder = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ConnectivityChecker.skipField(parcel, header);
                        } else {
                            dataHolder = (DataHolder) ConnectivityChecker.readParcelable(parcel, header, DataHolder.CREATOR);
                        }
                    } else {
                        str = ConnectivityChecker.readString(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                return new NamedDataHolder(str, dataHolder);
            }
            // Ids 2 and 3 are the two strings, id 4 the int and id 5 the flag. The constructor
            // takes the int first, so the argument order is 4, 2, 3, 5.
            case 7: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                int number = 0;
                String firstText = null;
                String secondText = null;
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            if (fieldId != 4) {
                                if (fieldId != 5) {
                                    ConnectivityChecker.skipField(parcel, header);
                                } else {
                                    flag = ConnectivityChecker.readBoolean(parcel, header);
                                }
                            } else {
                                number = ConnectivityChecker.readInt(parcel, header);
                            }
                        } else {
                            secondText = ConnectivityChecker.readString(parcel, header);
                        }
                    } else {
                        firstText = ConnectivityChecker.readString(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                // This is the type that kind 0 reads as its nested field 3.
                return new NodeRecord(number, firstText, secondText, flag);
            }
            // Same layout as kinds 0 and 11: an int under id 2 and one nested object under id 3,
            // read here through LinkedRecord.CREATOR.
            case 8: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                LinkedRecord linkedRecord = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            ConnectivityChecker.skipField(parcel, header);
                        } else {
                            linkedRecord = (LinkedRecord) ConnectivityChecker.readParcelable(parcel, header, LinkedRecord.CREATOR);
                        }
                    } else {
                        intValue = ConnectivityChecker.readInt(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                return new LinkedRecordResponse(intValue, linkedRecord);
            }
            // Ids 2 and 3 are strings and id 4 is a long read with readLong. The constructor takes
            // the long first.
            case 9: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                long longValue = 0;
                String firstText = null;
                String secondText = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            if (fieldId != 4) {
                                ConnectivityChecker.skipField(parcel, header);
                            } else {
                                longValue = ConnectivityChecker.readLong(parcel, header);
                            }
                        } else {
                            secondText = ConnectivityChecker.readString(parcel, header);
                        }
                    } else {
                        firstText = ConnectivityChecker.readString(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                // Kind 17 decodes its list elements through TimedStringPair.CREATOR, the type
                // built here.
                return new TimedStringPair(longValue, firstText, secondText);
            }
            // Same layout as kind 1, with the int under id 2 and the string under id 3, but it
            // builds CodeStringResponse.
            case 10: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                String text = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            ConnectivityChecker.skipField(parcel, header);
                        } else {
                            text = ConnectivityChecker.readString(parcel, header);
                        }
                    } else {
                        intValue = ConnectivityChecker.readInt(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                return new CodeStringResponse(intValue, text);
            }
            // Same layout as kind 0: an int under id 2 and a nested object under id 3, read here
            // through EntryRecord.CREATOR.
            case 11: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                EntryRecord entryRecord = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            ConnectivityChecker.skipField(parcel, header);
                        } else {
                            entryRecord = (EntryRecord) ConnectivityChecker.readParcelable(parcel, header, EntryRecord.CREATOR);
                        }
                    } else {
                        intValue = ConnectivityChecker.readInt(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                return new EntryRecordResponse(intValue, entryRecord);
            }
            // Only id 2 is read and every other id is skipped, so an object with no fields gives
            // CodeResponse(0).
            case 12: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 2) {
                        ConnectivityChecker.skipField(parcel, header);
                    } else {
                        intValue = ConnectivityChecker.readInt(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                return new CodeResponse(intValue);
            }
            // Only id 1 is read, into the shared str, so an object without it gives
            // StringValue(null).
            case 13: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        ConnectivityChecker.skipField(parcel, header);
                    } else {
                        str = ConnectivityChecker.readString(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                return new StringValue(str);
            }
            // Same layout as kind 2, with ints under ids 1 and 2 and bytes under id 3, but it
            // builds ByteArrayResponse, again with the bytes as the first argument.
            case 14: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                int secondInt = 0;
                byte[] bytes = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                ConnectivityChecker.skipField(parcel, header);
                            } else {
                                bytes = ConnectivityChecker.readByteArray(parcel, header);
                            }
                        } else {
                            secondInt = ConnectivityChecker.readInt(parcel, header);
                        }
                    } else {
                        intValue = ConnectivityChecker.readInt(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                return new ByteArrayResponse(bytes, intValue, secondInt);
            }
            // Ids 2 and 3 are the two ints. IntPairValue is also the parameter type of
            // DataCallback.onItem.
            case 15: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                int secondInt = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            ConnectivityChecker.skipField(parcel, header);
                        } else {
                            secondInt = ConnectivityChecker.readInt(parcel, header);
                        }
                    } else {
                        intValue = ConnectivityChecker.readInt(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                return new IntPairValue(intValue, secondInt);
            }
            // Same single-int layout as kind 12, under id 2, but it builds IntValue; an empty
            // object gives IntValue(0).
            case 16: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 2) {
                        ConnectivityChecker.skipField(parcel, header);
                    } else {
                        intValue = ConnectivityChecker.readInt(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                return new IntValue(intValue);
            }
            // Id 2 is the int, id 3 a long and id 4 a typed list whose elements are each decoded
            // with TimedStringPair.CREATOR. The list stays null when id 4 is absent, which is
            // different from an empty list.
            case 17: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                ArrayList list = null;
                long longValue = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            if (fieldId != 4) {
                                ConnectivityChecker.skipField(parcel, header);
                            } else {
                                list = ConnectivityChecker.readTypedList(parcel, header, TimedStringPair.CREATOR);
                            }
                        } else {
                            longValue = ConnectivityChecker.readLong(parcel, header);
                        }
                    } else {
                        intValue = ConnectivityChecker.readInt(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                // The argument order is the int from id 2, the long from id 3 and then the list
                // from id 4.
                return new TimedStringPairList(intValue, longValue, list);
            }
            // Ids 2 and 3 are single bytes read with readByte and id 4 is the string. The
            // constructor keeps that order.
            case 18: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                String text = null;
                byte firstByte = 0;
                byte secondByte = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            if (fieldId != 4) {
                                ConnectivityChecker.skipField(parcel, header);
                            } else {
                                text = ConnectivityChecker.readString(parcel, header);
                            }
                        } else {
                            secondByte = ConnectivityChecker.readByte(parcel, header);
                        }
                    } else {
                        firstByte = ConnectivityChecker.readByte(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                return new ByteFlagsLabel(firstByte, secondByte, text);
            }
            // Twelve fields in total: id 2 is the int, ids 3 to 8 are six strings, ids 9 to 12 are
            // four bytes and id 13 is a seventh string.
            case 19: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                int number = 0;
                byte firstByte = 0;
                byte secondByte = 0;
                byte thirdByte = 0;
                byte fourthByte = 0;
                String firstText = null;
                String secondText = null;
                String thirdText = null;
                String fourthText = null;
                String fifthText = null;
                String sixthText = null;
                String seventhText = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    // A switch takes the place of nested ifs because there are twelve ids.
                    // Anything outside 2 to 13 falls to default and is skipped.
                    switch (fieldId) {
                        case 2:
                            number = ConnectivityChecker.readInt(parcel, header);
                            break;
                        case 3:
                            firstText = ConnectivityChecker.readString(parcel, header);
                            break;
                        case 4:
                            secondText = ConnectivityChecker.readString(parcel, header);
                            break;
                        case 5:
                            thirdText = ConnectivityChecker.readString(parcel, header);
                            break;
                        case 6:
                            fourthText = ConnectivityChecker.readString(parcel, header);
                            break;
                        case 7:
                            fifthText = ConnectivityChecker.readString(parcel, header);
                            break;
                        case 8:
                            sixthText = ConnectivityChecker.readString(parcel, header);
                            break;
                        case 9:
                            firstByte = ConnectivityChecker.readByte(parcel, header);
                            break;
                        case 10:
                            secondByte = ConnectivityChecker.readByte(parcel, header);
                            break;
                        case 11:
                            thirdByte = ConnectivityChecker.readByte(parcel, header);
                            break;
                        case 12:
                            fourthByte = ConnectivityChecker.readByte(parcel, header);
                            break;
                        case 13:
                            seventhText = ConnectivityChecker.readString(parcel, header);
                            break;
                        default:
                            ConnectivityChecker.skipField(parcel, header);
                            break;
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                // The id 13 string comes last in the constructor, after the four bytes, not next
                // to the other strings. A field added to this constructor needs both a new case
                // and an argument in the right place.
                return new DetailedRecord(number, firstText, secondText, thirdText, fourthText, fifthText, sixthText, firstByte, secondByte, thirdByte, fourthByte, seventhText);
            }
            // Two fields are nested objects: id 3 is read through IntPairLabel.CREATOR and id 7
            // through StringListFlag.CREATOR, the types that kinds 4 and 22 build.
            case 20: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                Float f = null;
                StringListFlag stringListFlag = null;
                IntPairLabel label = null;
                String firstText = null;
                String secondText = null;
                String thirdText = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    switch (fieldId) {
                        case 1:
                            firstText = ConnectivityChecker.readString(parcel, header);
                            break;
                        case 2:
                            secondText = ConnectivityChecker.readString(parcel, header);
                            break;
                        case 3:
                            label = (IntPairLabel) ConnectivityChecker.readParcelable(parcel, header, IntPairLabel.CREATOR);
                            break;
                        case 4:
                            thirdText = ConnectivityChecker.readString(parcel, header);
                            break;
                        case 5:
                            str = ConnectivityChecker.readString(parcel, header);
                            break;
                        case 6:
                            // Id 6 is read into a boxed Float, so an absent value stays null and
                            // is not taken as 0.
                            f = ConnectivityChecker.readFloatObject(parcel, header);
                            break;
                        case 7:
                            stringListFlag = (StringListFlag) ConnectivityChecker.readParcelable(parcel, header, StringListFlag.CREATOR);
                            break;
                        default:
                            ConnectivityChecker.skipField(parcel, header);
                            break;
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                // Ids 1, 2 and 4 are the first three strings, and id 5 arrives through the shared
                // str as the fifth argument. The argument order is 1, 2, 3, 4, 5, 6, 7.
                return new CompositeRecord(firstText, secondText, label, thirdText, str, f, stringListFlag);
            }
            // Id 1 is the int, id 2 a typed list decoded element by element with
            // CompositeRecord.CREATOR, and id 3 a nested IntPairLabel. The constructor takes the
            // list before the label.
            case 21: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                IntPairLabel label = null;
                ArrayList list = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                ConnectivityChecker.skipField(parcel, header);
                            } else {
                                label = (IntPairLabel) ConnectivityChecker.readParcelable(parcel, header, IntPairLabel.CREATOR);
                            }
                        } else {
                            list = ConnectivityChecker.readTypedList(parcel, header, CompositeRecord.CREATOR);
                        }
                    } else {
                        intValue = ConnectivityChecker.readInt(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                return new CompositeRecordList(intValue, list, label);
            }
            // Id 1 is the flag and id 2 a list of strings. The constructor takes the list first,
            // and both stay at their defaults, null and false, when absent.
            case 22: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                boolean flag = false;
                ArrayList list = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ConnectivityChecker.skipField(parcel, header);
                        } else {
                            list = ConnectivityChecker.readStringList(parcel, header);
                        }
                    } else {
                        flag = ConnectivityChecker.readBoolean(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                return new StringListFlag(list, flag);
            }
            // Catches every kind other than 0 to 22, negatives included, and builds IntFlagValue
            // from an int under id 1 and a flag under id 2.
            default: {
                int end = ConnectivityChecker.readObjectEnd(parcel);
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ConnectivityChecker.skipField(parcel, header);
                        } else {
                            flag = ConnectivityChecker.readBoolean(parcel, header);
                        }
                    } else {
                        intValue = ConnectivityChecker.readInt(parcel, header);
                    }
                }
                ConnectivityChecker.checkAtEnd(parcel, end);
                return new IntFlagValue(intValue, flag);
            }
        }
    }

    /**
     * Returns a new array of length i whose element type follows the same kind mapping as
     * createFromParcel, so the two switches have to change together. A negative i throws
     * NegativeArraySizeException.
     */
    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        switch (this.kind) {
            case 0:
                return new NodeRecordResponse[i];
            case 1:
                return new IntStringValue[i];
            case 2:
                return new ByteArrayPayload[i];
            case 3:
                return new IntBoolValue[i];
            case 4:
                return new IntPairLabel[i];
            case 5:
                return new StringBytesMessage[i];
            case 6:
                return new NamedDataHolder[i];
            case 7:
                return new NodeRecord[i];
            case 8:
                return new LinkedRecordResponse[i];
            case 9:
                return new TimedStringPair[i];
            case 10:
                return new CodeStringResponse[i];
            case 11:
                return new EntryRecordResponse[i];
            case 12:
                return new CodeResponse[i];
            case 13:
                return new StringValue[i];
            case 14:
                return new ByteArrayResponse[i];
            case 15:
                return new IntPairValue[i];
            case 16:
                return new IntValue[i];
            case 17:
                return new TimedStringPairList[i];
            case 18:
                return new ByteFlagsLabel[i];
            case 19:
                return new DetailedRecord[i];
            case 20:
                return new CompositeRecord[i];
            case 21:
                return new CompositeRecordList[i];
            case 22:
                return new StringListFlag[i];
            // The same fallback as the default in createFromParcel, so any out-of-range kind gets
            // matching element and array types.
            default:
                return new IntFlagValue[i];
        }
    }
}

/*
 * Rebuilds values read from an Android Parcel, with one creator instance serving one of thirty
 * result types picked by the kind fixed at construction. Kinds 0 through 28 each map to a type,
 * and every other kind value maps to VerificationRequirement. Some kinds hand the Parcel to a
 * type's own constructor, and some read a single string and look it up through a fromString
 * method. The rest walk a sized object of numbered fields with ConnectivityChecker helpers,
 * keeping the last value seen per field, skipping unknown ones, and checking that the read stops
 * at the object's end. newArray uses the same kind-to-type mapping, so both methods must change
 * together.
 */
package parcel.creators;

import state.StateBundle;
import state.StateEntry;
import state.StateRecord;
import state.SqlUtils;
import state.StateRequest;
import state.ElevationTileHolder;
import state.StateResult;

import app.parcel.UnsupportedConveyancePreferenceException;
import app.parcel.ConveyancePreference;
import app.parcel.UserInfo;
import app.parcel.UnsupportedResidentKeyPolicyException;
import app.parcel.ResidentKeyPolicy;
import app.parcel.BindingStatus;
import app.parcel.UnsupportedBindingStatusException;
import app.parcel.BindingInfo;
import app.parcel.RequiredFlag;
import app.parcel.VerificationRequirement;
import app.parcel.NumberValue;
import app.parcel.RequestedFlag;
import app.parcel.IdentifierValue;
import app.parcel.BlobSet;
import app.parcel.BlobList;
import app.parcel.LabelValue;
import app.parcel.UnsupportedVerificationRequirementException;
import app.parcel.EnabledFlag;
import app.parcel.UnsupportedAttachmentKindException;
import app.parcel.AttachmentKind;
import app.parcel.UnsupportedAlgorithmKindException;
import app.parcel.AlgorithmKind;
import app.parcel.ExtensionSet;
import app.parcel.ExtensionResults;
import app.parcel.AssertionResponse;
import app.parcel.AttestationResponse;
import app.parcel.ErrorResponse;
import app.parcel.SelectionCriteria;
import app.parcel.SupportedFlag;
import app.parcel.PersonInfo;
import app.parcel.CreationOptions;
import app.parcel.CredentialDescriptor;
import app.parcel.CredentialParameters;
import app.parcel.PartyInfo;

import util.ImmutableBytes;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.google.android.gms.fido.common.Transport;

import java.util.ArrayList;

import common.ConnectivityChecker;

/**
 * One class stands in for many Parcelable.Creator objects; each caller builds it with the kind
 * number of the type it needs.
 */
public final class SwitchingParcelCreator implements Parcelable.Creator {
    /**
     * Selects the branch in both createFromParcel and newArray; it is never range-checked, so 29,
     * -1 or any other unlisted value quietly means VerificationRequirement rather than an error.
     */
    public final int kind;

    /**
     * The kind is stored as given and cannot change afterwards, so one instance always produces
     * the same type.
     */
    public SwitchingParcelCreator(int kind) {
        this.kind =kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Each branch must consume exactly the bytes its writer produced, because the Parcel
        // position left behind is where the next value read from the same Parcel begins.
        switch (kind) {
            case 0:
                // The lookup's checked exception cannot escape createFromParcel, which declares
                // none, so an unrecognized string surfaces as an unchecked RuntimeException
                // wrapping the original.
                try {
                    return Transport.fromString(parcel.readString());
                } catch (UnsupportedTransportException e) {
                    throw new RuntimeException(e);
                }
            // Kinds 1 through 7 leave the layout entirely to each type's Parcel constructor; this
            // class does not read or skip anything for them.
            case 1:
                return new StateRecord(parcel);
            case 2:
                return new SqlUtils(parcel);
            case 3:
                return new StateRequest(parcel);
            case 4:
                return new ElevationTileHolder(parcel);
            case 5:
                return new StateResult(parcel);
            case 6:
                return new StateBundle(parcel);
            case 7:
                return new StateEntry(parcel);
            // Same string-lookup pattern as kind 0, with the same wrapping of an unknown value
            // into a RuntimeException.
            case 8:
                try {
                    return AttachmentKind.fromString(parcel.readString());
                } catch (UnsupportedAttachmentKindException e) {
                    throw new RuntimeException(e);
                }
            // Pattern shared by every field-walking branch: read the object header, loop field by
            // field until the returned end position, then verify the end and build the result from
            // whatever was collected.
            case 9: {
                // The returned value is used as the absolute Parcel position where this object's
                // fields stop, so the loop below compares dataPosition against it.
                int end = ConnectivityChecker.readObjectHeader(parcel);
                // Stays false if field 1 never appears, so a missing field and an explicit false
                // produce the same EnabledFlag.
                boolean value = false;
                // Fields may arrive in any order and may repeat; a later occurrence of field 1
                // overwrites an earlier one.
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // Casting to char keeps only the low 16 bits of the header as the field
                    // number, so a header value of 0x00080001 selects field 1 and 0x00010002
                    // selects field 2.
                    if (((char) header) != 1) {
                        // The whole header is passed on rather than the field number, since
                        // skipField needs it to step over a field it does not understand.
                        ConnectivityChecker.skipField(parcel, header);
                    } else {
                        value = ConnectivityChecker.readBoolean(parcel, header);
                    }
                }
                // Runs after the loop to check that reading did not run past the object's stated
                // end.
                ConnectivityChecker.ensureAtEnd(parcel, end);
                return new EnabledFlag(value);
            }
            case 10: {
                int end = ConnectivityChecker.readObjectHeader(parcel);
                // Defaults to zero when field 1 is absent, so the NumberValue cannot tell a
                // missing field from an explicit 0.
                long value = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        ConnectivityChecker.skipField(parcel, header);
                    } else {
                        value = ConnectivityChecker.readLong(parcel, header);
                    }
                }
                ConnectivityChecker.ensureAtEnd(parcel, end);
                return new NumberValue(value);
            }
            // Same single-boolean layout as kind 9, only the wrapper type differs; false is the
            // default when field 1 is missing.
            case 11: {
                int end = ConnectivityChecker.readObjectHeader(parcel);
                boolean value = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        ConnectivityChecker.skipField(parcel, header);
                    } else {
                        value = ConnectivityChecker.readBoolean(parcel, header);
                    }
                }
                ConnectivityChecker.ensureAtEnd(parcel, end);
                return new RequestedFlag(value);
            }
            // Identical layout to kinds 9 and 11, producing a SupportedFlag.
            case 12: {
                int end = ConnectivityChecker.readObjectHeader(parcel);
                boolean value = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        ConnectivityChecker.skipField(parcel, header);
                    } else {
                        value = ConnectivityChecker.readBoolean(parcel, header);
                    }
                }
                ConnectivityChecker.ensureAtEnd(parcel, end);
                return new SupportedFlag(value);
            }
            case 13: {
                int end = ConnectivityChecker.readObjectHeader(parcel);
                // Left null when field 1 is absent, and IdentifierValue is built with that null.
                String text = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        ConnectivityChecker.skipField(parcel, header);
                    } else {
                        text = ConnectivityChecker.readString(parcel, header);
                    }
                }
                ConnectivityChecker.ensureAtEnd(parcel, end);
                return new IdentifierValue(text);
            }
            // Reads up to three byte arrays in fields 1 to 3 and an int in field 4; the
            // constructor takes the arrays first and the int last, even though field 4 may arrive
            // before them.
            case 14: {
                int end = ConnectivityChecker.readObjectHeader(parcel);
                int number = 0;
                byte[] firstBytes = null;
                byte[] secondBytes = null;
                byte[] thirdBytes = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    // The nested inequality checks act as a switch on the field number, with the
                    // innermost else-branch handling unknown fields.
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                if (field != 4) {
                                    ConnectivityChecker.skipField(parcel, header);
                                } else {
                                    number = ConnectivityChecker.readInt(parcel, header);
                                }
                            } else {
                                thirdBytes = ConnectivityChecker.readByteArray(parcel, header);
                            }
                        } else {
                            secondBytes = ConnectivityChecker.readByteArray(parcel, header);
                        }
                    } else {
                        firstBytes = ConnectivityChecker.readByteArray(parcel, header);
                    }
                }
                ConnectivityChecker.ensureAtEnd(parcel, end);
                // Each array that was read is passed through ImmutableBytes.copyOf with its full
                // length, while an absent field stays null; number is 0 when field 4 never
                // appeared.
                return new BlobSet(firstBytes == null ? null : ImmutableBytes.copyOf(firstBytes.length, firstBytes), secondBytes == null ? null : ImmutableBytes.copyOf(secondBytes.length, secondBytes), thirdBytes != null ? ImmutableBytes.copyOf(thirdBytes.length, thirdBytes) : null, number);
            }
            // Field 1 holds a length-prefixed array of byte arrays, decoded by hand because no
            // single helper call reads this shape.
            case 15: {
                int end = ConnectivityChecker.readObjectHeader(parcel);
                byte[][] arrays = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        ConnectivityChecker.skipField(parcel, header);
                    } else {
                        // The returned size counts the field's payload bytes, and it is taken
                        // before any payload is read so the end of the field is known.
                        int size = ConnectivityChecker.readSize(parcel, header);
                        // The payload start is saved here so the position can be moved to start
                        // plus size once the entries have been read.
                        int dataPosition = parcel.dataPosition();
                        if (size != 0) {
                            // Within the payload, an int entry count comes first, followed by that
                            // many byte arrays; a count of 2 yields two createByteArray reads.
                            int count = parcel.readInt();
                            byte[][] entries = new byte[count][];
                            for (int index = 0; index < count; index++) {
                                entries[index] = parcel.createByteArray();
                            }
                            // Jumping to the saved start plus size puts the position exactly at
                            // the field's end, no matter how many bytes the entry reads consumed.
                            parcel.setDataPosition(dataPosition + size);
                            arrays = entries;
                        } else {
                            // an empty field stands for a null array
                            arrays = null;
                        }
                    }
                }
                ConnectivityChecker.ensureAtEnd(parcel, end);
                return new BlobList(arrays);
            }
            // Builds CreationOptions from fields 2 through 14, and each field has its own reader
            // type; field 1 is not listed, so it is skipped like any unknown field.
            case 16: {
                int end = ConnectivityChecker.readObjectHeader(parcel);
                PartyInfo party = null;
                UserInfo user = null;
                byte[] bytes = null;
                // Raw ArrayList because readTypedList returns one; the CREATOR passed in decides
                // what the elements are.
                ArrayList parameterList = null;
                // A boxed Double keeps the difference between an absent or empty field, which
                // stays null, and a real value such as 0.0.
                Double d = null;
                ArrayList descriptorList = null;
                SelectionCriteria criteria = null;
                Integer num = null;
                BindingInfo binding = null;
                String firstText = null;
                ExtensionSet extensions = null;
                String secondText = null;
                ResultReceiver resultReceiver = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            party = (PartyInfo) ConnectivityChecker.readParcelable(parcel, header, PartyInfo.CREATOR);
                            break;
                        case 3:
                            user = (UserInfo) ConnectivityChecker.readParcelable(parcel, header, UserInfo.CREATOR);
                            break;
                        case 4:
                            bytes = ConnectivityChecker.readByteArray(parcel, header);
                            break;
                        case 5:
                            parameterList = ConnectivityChecker.readTypedList(parcel, header, CredentialParameters.CREATOR);
                            break;
                        case 6:
                            // The field's size decides between null and a value, so an empty field
                            // 6 resets d to null even if an earlier occurrence set it.
                            int size = ConnectivityChecker.readSize(parcel, header);
                            if (size != 0) {
                                // Checks that the field holds 8 bytes, the width of a double,
                                // before readDouble consumes them.
                                ConnectivityChecker.checkSize(parcel, size, 8);
                                d = Double.valueOf(parcel.readDouble());
                                break;
                            } else {
                                d = null;
                                break;
                            }
                        case 7:
                            descriptorList = ConnectivityChecker.readTypedList(parcel, header, CredentialDescriptor.CREATOR);
                            break;
                        case 8:
                            criteria = (SelectionCriteria) ConnectivityChecker.readParcelable(parcel, header, SelectionCriteria.CREATOR);
                            break;
                        case 9:
                            // Read as a boxed Integer, so the null default survives when field 9
                            // is absent.
                            num = ConnectivityChecker.readIntegerObject(parcel, header);
                            break;
                        case 10:
                            binding = (BindingInfo) ConnectivityChecker.readParcelable(parcel, header, BindingInfo.CREATOR);
                            break;
                        case 11:
                            firstText = ConnectivityChecker.readString(parcel, header);
                            break;
                        case 12:
                            extensions = (ExtensionSet) ConnectivityChecker.readParcelable(parcel, header, ExtensionSet.CREATOR);
                            break;
                        case 13:
                            secondText = ConnectivityChecker.readString(parcel, header);
                            break;
                        case 14:
                            // ResultReceiver comes through its own platform CREATOR, like the
                            // other nested Parcelable fields here.
                            resultReceiver = (ResultReceiver) ConnectivityChecker.readParcelable(parcel, header, ResultReceiver.CREATOR);
                            break;
                        // Unknown field numbers, including 1 and anything above 14, are stepped
                        // over, which lets the reader accept objects written with extra fields.
                        default:
                            ConnectivityChecker.skipField(parcel, header);
                            break;
                    }
                }
                ConnectivityChecker.ensureAtEnd(parcel, end);
                // Argument order follows field numbers 2 to 14; any field missing from the parcel
                // reaches the constructor as null.
                return new CreationOptions(party, user, bytes, parameterList, d, descriptorList, criteria, num, binding, firstText, extensions, secondText, resultReceiver);
            }
            // Fields 1 to 8 map in order onto the PersonInfo constructor; three of them are nested
            // Parcelables read through their own CREATORs.
            case 17: {
                int end = ConnectivityChecker.readObjectHeader(parcel);
                String firstText = null;
                String secondText = null;
                byte[] bytes = null;
                AttestationResponse attestation = null;
                AssertionResponse assertion = null;
                ErrorResponse error = null;
                ExtensionResults extensionResults = null;
                String thirdText = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            firstText = ConnectivityChecker.readString(parcel, header);
                            break;
                        case 2:
                            secondText = ConnectivityChecker.readString(parcel, header);
                            break;
                        case 3:
                            bytes = ConnectivityChecker.readByteArray(parcel, header);
                            break;
                        case 4:
                            attestation = (AttestationResponse) ConnectivityChecker.readParcelable(parcel, header, AttestationResponse.CREATOR);
                            break;
                        case 5:
                            assertion = (AssertionResponse) ConnectivityChecker.readParcelable(parcel, header, AssertionResponse.CREATOR);
                            break;
                        case 6:
                            error = (ErrorResponse) ConnectivityChecker.readParcelable(parcel, header, ErrorResponse.CREATOR);
                            break;
                        case 7:
                            extensionResults = (ExtensionResults) ConnectivityChecker.readParcelable(parcel, header, ExtensionResults.CREATOR);
                            break;
                        case 8:
                            thirdText = ConnectivityChecker.readString(parcel, header);
                            break;
                        case 9:
                            ConnectivityChecker.readString(parcel, header);
                            break;
                        default:
                            ConnectivityChecker.skipField(parcel, header);
                            break;
                    }
                }
                ConnectivityChecker.ensureAtEnd(parcel, end);
                // Every field not present in the parcel arrives at the constructor as null.
                return new PersonInfo(firstText, secondText, bytes, attestation, assertion, error, extensionResults, thirdText);
            }
            // Field 2 is a string, field 3 a byte array, and field 4 a typed list of Transport,
            // which is itself read through Transport.CREATOR.
            case 18: {
                int end = ConnectivityChecker.readObjectHeader(parcel);
                String type = null;
                byte[] bytes = null;
                ArrayList transports = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field != 2) {
                        if (field != 3) {
                            if (field != 4) {
                                ConnectivityChecker.skipField(parcel, header);
                            } else {
                                // List elements are built by Transport's own CREATOR, so they do
                                // not come back through this class's kind-0 branch.
                                transports = ConnectivityChecker.readTypedList(parcel, header, Transport.CREATOR);
                            }
                        } else {
                            bytes = ConnectivityChecker.readByteArray(parcel, header);
                        }
                    } else {
                        type = ConnectivityChecker.readString(parcel, header);
                    }
                }
                ConnectivityChecker.ensureAtEnd(parcel, end);
                return new CredentialDescriptor(type, bytes, transports);
            }
            // Two fields: a string in 2 and a boxed Integer in 3; field 1 is not read and falls to
            // skipField.
            case 19: {
                int end = ConnectivityChecker.readObjectHeader(parcel);
                String type = null;
                Integer num = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field != 2) {
                        if (field != 3) {
                            ConnectivityChecker.skipField(parcel, header);
                        } else {
                            num = ConnectivityChecker.readIntegerObject(parcel, header);
                        }
                    } else {
                        type = ConnectivityChecker.readString(parcel, header);
                    }
                }
                ConnectivityChecker.ensureAtEnd(parcel, end);
                // num stays null when field 3 is absent, which is different from an explicit 0.
                return new CredentialParameters(type, num);
            }
            // Three string fields numbered 2, 3 and 4 are passed to PartyInfo in field order.
            case 20: {
                int end = ConnectivityChecker.readObjectHeader(parcel);
                String firstText = null;
                String secondText = null;
                String thirdText = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field != 2) {
                        if (field != 3) {
                            if (field != 4) {
                                ConnectivityChecker.skipField(parcel, header);
                            } else {
                                thirdText = ConnectivityChecker.readString(parcel, header);
                            }
                        } else {
                            secondText = ConnectivityChecker.readString(parcel, header);
                        }
                    } else {
                        firstText = ConnectivityChecker.readString(parcel, header);
                    }
                }
                ConnectivityChecker.ensureAtEnd(parcel, end);
                return new PartyInfo(firstText, secondText, thirdText);
            }
            // Same string-to-value lookup as kinds 0, 8, 25 and 27, with the checked failure
            // rethrown unchecked.
            case 21:
                try {
                    return ConveyancePreference.fromString(parcel.readString());
                } catch (UnsupportedConveyancePreferenceException e) {
                    throw new RuntimeException(e);
                }
            // Field 2 is a byte array and fields 3 to 5 are strings.
            case 22: {
                int end = ConnectivityChecker.readObjectHeader(parcel);
                byte[] bytes = null;
                String firstText = null;
                String secondText = null;
                String thirdText = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field != 2) {
                        if (field != 3) {
                            if (field != 4) {
                                if (field != 5) {
                                    ConnectivityChecker.skipField(parcel, header);
                                } else {
                                    thirdText = ConnectivityChecker.readString(parcel, header);
                                }
                            } else {
                                secondText = ConnectivityChecker.readString(parcel, header);
                            }
                        } else {
                            firstText = ConnectivityChecker.readString(parcel, header);
                        }
                    } else {
                        bytes = ConnectivityChecker.readByteArray(parcel, header);
                    }
                }
                ConnectivityChecker.ensureAtEnd(parcel, end);
                // Constructor order differs from field order: the three strings come first and the
                // bytes from field 2 come last.
                return new UserInfo(firstText, secondText, thirdText, bytes);
            }
            // Unlike the other string-lookup branches, this one swaps a null string for an empty
            // one before calling fromString.
            case 23:
                try {
                    String readString = parcel.readString();
                    // A null string read from the Parcel becomes "" so that fromString always
                    // receives a non-null argument.
                    if (readString == null) {
                        readString = "";
                    }
                    return ResidentKeyPolicy.fromString(readString);
                } catch (UnsupportedResidentKeyPolicyException e) {
                    throw new RuntimeException(e);
                }
            // Same single-string layout as kind 13; text stays null if field 1 never appears.
            case 24: {
                int end = ConnectivityChecker.readObjectHeader(parcel);
                String text = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        ConnectivityChecker.skipField(parcel, header);
                    } else {
                        text = ConnectivityChecker.readString(parcel, header);
                    }
                }
                ConnectivityChecker.ensureAtEnd(parcel, end);
                return new LabelValue(text);
            }
            // Another string lookup; a null or unrecognized string depends on
            // BindingStatus.fromString and any checked failure is rethrown as a RuntimeException.
            case 25:
                try {
                    return BindingStatus.fromString(parcel.readString());
                } catch (UnsupportedBindingStatusException e) {
                    throw new RuntimeException(e);
                }
            // Two string fields, 2 and 3, passed to BindingInfo in that order; field 1 is skipped.
            case 26: {
                int end = ConnectivityChecker.readObjectHeader(parcel);
                String firstText = null;
                String secondText = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field != 2) {
                        if (field != 3) {
                            ConnectivityChecker.skipField(parcel, header);
                        } else {
                            secondText = ConnectivityChecker.readString(parcel, header);
                        }
                    } else {
                        firstText = ConnectivityChecker.readString(parcel, header);
                    }
                }
                ConnectivityChecker.ensureAtEnd(parcel, end);
                return new BindingInfo(firstText, secondText);
            }
            // The string is looked up through AlgorithmKind.fromString, and the checked failure is
            // rethrown wrapped.
            case 27:
                try {
                    return AlgorithmKind.fromString(parcel.readString());
                } catch (UnsupportedAlgorithmKindException e) {
                    throw new RuntimeException(e);
                }
            // Boolean-field layout shared with kinds 9, 11 and 12, defaulting to false.
            case 28: {
                int end = ConnectivityChecker.readObjectHeader(parcel);
                boolean value = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        ConnectivityChecker.skipField(parcel, header);
                    } else {
                        value = ConnectivityChecker.readBoolean(parcel, header);
                    }
                }
                ConnectivityChecker.ensureAtEnd(parcel, end);
                return new RequiredFlag(value);
            }
            // Catches every kind outside 0 to 28, including negative ones, and reads the value as
            // a VerificationRequirement string.
            default:
                try {
                    return VerificationRequirement.fromString(parcel.readString());
                } catch (UnsupportedVerificationRequirementException e) {
                    throw new RuntimeException(e);
                }
        }
    }

    /**
     * Returns a typed array of length i for the kind, such as StateRecord[i] for kind 1, so that
     * code creating arrays of these values gets the right element type.
     */
    @Override
    public final Object[] newArray(int i) {
        // This switch must list the same kinds and types as createFromParcel; a type added there
        // without an entry here would get VerificationRequirement arrays.
        switch (kind) {
            case 0:
                return new Transport[i];
            case 1:
                return new StateRecord[i];
            case 2:
                return new SqlUtils[i];
            case 3:
                return new StateRequest[i];
            case 4:
                return new ElevationTileHolder[i];
            case 5:
                return new StateResult[i];
            case 6:
                return new StateBundle[i];
            case 7:
                return new StateEntry[i];
            case 8:
                return new AttachmentKind[i];
            case 9:
                return new EnabledFlag[i];
            case 10:
                return new NumberValue[i];
            case 11:
                return new RequestedFlag[i];
            case 12:
                return new SupportedFlag[i];
            case 13:
                return new IdentifierValue[i];
            case 14:
                return new BlobSet[i];
            case 15:
                return new BlobList[i];
            case 16:
                return new CreationOptions[i];
            case 17:
                return new PersonInfo[i];
            case 18:
                return new CredentialDescriptor[i];
            case 19:
                return new CredentialParameters[i];
            case 20:
                return new PartyInfo[i];
            case 21:
                return new ConveyancePreference[i];
            case 22:
                return new UserInfo[i];
            case 23:
                return new ResidentKeyPolicy[i];
            case 24:
                return new LabelValue[i];
            case 25:
                return new BindingStatus[i];
            case 26:
                return new BindingInfo[i];
            case 27:
                return new AlgorithmKind[i];
            case 28:
                return new RequiredFlag[i];
            // Matches createFromParcel's default, so any unlisted kind consistently means
            // VerificationRequirement in both methods.
            default:
                return new VerificationRequirement[i];
        }
    }
}

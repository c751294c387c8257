/*
 * Rebuilds about thirty parcelable value types from a Parcel, with one creator class and an
 * integer index picking the type. Every branch of createFromParcel follows one pattern: read the
 * block end, then loop over tagged fields, dispatching on the field id to a typed reader from
 * ConnectivityChecker and skipping ids it does not know. After that it closes the block and passes
 * the collected values to the target constructor. newArray keeps the same index-to-type table, so
 * one instance always creates objects and arrays of the same class. Several branches nest other
 * types by passing their CREATOR, such as Node2, SentenceText, TextFlag, SentenceTypeMap, Link and
 * Payload.
 */
package app.nodes;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.wearable.AppTheme;
import com.google.android.gms.wearable.ConnectionConfiguration;
import com.google.android.gms.wearable.internal.DataItemAssetParcelable;

import java.util.ArrayList;

import readers.ConnectivityChecker;

// One creator class shared by many parcelable types; the type index picks which one is built.
public final class ParcelCreators implements Parcelable.Creator {
  /**
   * Fixed at construction; each call to createFromParcel and newArray switches on it, and any
   * value outside 0 to 28, negatives included, falls to the Fallback branch.
   */
  public final int type;
  /**
   * No range check is made, so an unknown index silently yields Fallback objects rather than
   * failing.
   */
  public ParcelCreators(int type) {
    this.type = type;
  }
  /**
   * Each branch starts every field at null, 0 or false. A field missing from the parcel keeps that
   * default, so the built object may hold nulls and callers must allow for them. Fields may arrive
   * in any order, and a repeated id overwrites the earlier value, because each case only assigns.
   */
  @Override public final Object createFromParcel(Parcel in) {
    switch (type) {
      case 0: {
        String name = null;
        ArrayList<Node2> nodes = null;
        // The returned value is used as the absolute data position where the block ends, not as a
        // byte count, since the loop compares it with dataPosition.
        int size = ConnectivityChecker.readHeader(in);
        // The loop ends once the read position reaches the block end, so an empty block leaves
        // every field at its default.
        while (in.dataPosition() < size) {
          // Despite its name, this int is the field header word; it is passed whole to the reader,
          // which takes what it needs from it to read or skip the value.
          int remaining = in.readInt();
          // The char cast keeps only the low 16 bits as the field id: a header word of 0x00080003
          // gives 3 and is read as the node list, while the high bits stay in remaining for the
          // reader.
          switch ((char) remaining) {
            case 2:
              name = ConnectivityChecker.readString(in, remaining);
              break;
            case 3:
              // Each element is rebuilt by the Node2 creator, so its layout must match what Node2
              // writes.
              nodes = ConnectivityChecker.readTypedList(in, remaining, Node2.CREATOR);
              break;
            default:
              // Skipping an unknown id lets newer writers add fields without breaking this reader,
              // provided the header word lets skipField step over the value.
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        // Closes the block against its end position after all fields are consumed; the object is
        // constructed only after this call.
        ConnectivityChecker.finishHeader(in, size);
        // Field 2 is the name and field 3 the node list.
        return new SentenceTypeMap(name, nodes);
      }
      case 1: {
        SentenceText text = null;
        int width = 0;
        int format = 0;
        int ext = 0;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              // The nested text is decoded through the SentenceText creator, which is type 2 in
              // this table, before the three int fields.
              text = (SentenceText) ConnectivityChecker.readParcelable(in, remaining, SentenceText.CREATOR);
              break;
            case 3:
              width = ConnectivityChecker.readInt(in, remaining);
              break;
            case 4:
              format = ConnectivityChecker.readInt(in, remaining);
              break;
            case 5:
              ext = ConnectivityChecker.readInt(in, remaining);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new SentenceGroup(text, width, format, ext);
      }
      // Three string fields, ids 2 to 4, each null when absent.
      case 2: {
        String fontSize = null;
        String align = null;
        String bold = null;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              fontSize = ConnectivityChecker.readString(in, remaining);
              break;
            case 3:
              align = ConnectivityChecker.readString(in, remaining);
              break;
            case 4:
              bold = ConnectivityChecker.readString(in, remaining);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new SentenceText(fontSize, align, bold);
      }
      case 3: {
        String title = null;
        boolean bold = false;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            // Unlike most branches, this one starts its ids at 1: field 1 is the title and field 2
            // the boolean.
            case 1:
              title = ConnectivityChecker.readString(in, remaining);
              break;
            case 2:
              bold = ConnectivityChecker.readBoolean(in, remaining);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new TextFlag(title, bold);
      }
      // Types 4, 5 and 6 share one layout, a single int under id 2, and differ only in the class
      // built.
      case 4: {
        int value = 0;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              value = ConnectivityChecker.readInt(in, remaining);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new Count(value);
      }
      case 5: {
        int value = 0;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              value = ConnectivityChecker.readInt(in, remaining);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new Offset(value);
      }
      case 6: {
        int value = 0;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              value = ConnectivityChecker.readInt(in, remaining);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new ElevationTileHolder(value);
      }
      // Type 7 reads the int under id 1 and the string under id 2, the reverse of the
      // int-then-string order used by types 22 and 27.
      case 7: {
        int value = 0;
        String label = null;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 1:
              value = ConnectivityChecker.readInt(in, remaining);
              break;
            case 2:
              label = ConnectivityChecker.readString(in, remaining);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new Label(value, label);
      }
      // Field 1 is an int, fields 2 to 5 are four booleans and field 6 is a list of TextFlag
      // items, which type 3 builds; constructor order matches the id order.
      case 8: {
        int value = 0;
        boolean bold = false;
        boolean isItalic = false;
        boolean used = false;
        boolean isUnderlined = false;
        ArrayList<TextFlag> items = null;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 1:
              value = ConnectivityChecker.readInt(in, remaining);
              break;
            case 2:
              bold = ConnectivityChecker.readBoolean(in, remaining);
              break;
            case 3:
              isItalic = ConnectivityChecker.readBoolean(in, remaining);
              break;
            case 4:
              used = ConnectivityChecker.readBoolean(in, remaining);
              break;
            case 5:
              isUnderlined = ConnectivityChecker.readBoolean(in, remaining);
              break;
            case 6:
              items = ConnectivityChecker.readTypedList(in, remaining, TextFlag.CREATOR);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new Options(value, bold, isItalic, used, isUnderlined, items);
      }
      // Builds a wearable DataItemAssetParcelable from two strings, ids 2 and 3, so these ids must
      // match that class's own writer.
      case 9: {
        String dataItemId = null;
        String key = null;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              dataItemId = ConnectivityChecker.readString(in, remaining);
              break;
            case 3:
              key = ConnectivityChecker.readString(in, remaining);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new DataItemAssetParcelable(dataItemId, key);
      }
      // Ids 2, 4 and 5 are read; id 3 has no case and is skipped, so contents written under it
      // would be lost.
      case 10: {
        Uri uri = null;
        Bundle folder = null;
        byte[] contents = null;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              // The Uri is rebuilt by the platform Uri creator.
              uri = (Uri) ConnectivityChecker.readParcelable(in, remaining, Uri.CREATOR);
              break;
            case 4:
              folder = ConnectivityChecker.readBundle(in, remaining);
              break;
            case 5:
              contents = ConnectivityChecker.readByteArray(in, remaining);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new Link(uri, folder, contents);
      }
      // Two ints, start and end, under ids 2 and 3; no order between them is checked here.
      case 11: {
        int startIndex = 0;
        int endIndex = 0;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              startIndex = ConnectivityChecker.readInt(in, remaining);
              break;
            case 3:
              endIndex = ConnectivityChecker.readInt(in, remaining);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new Range(startIndex, endIndex);
      }
      // A single byte array under id 1; an absent field leaves the Payload holding null.
      case 12: {
        byte[] bytes = null;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 1:
              bytes = ConnectivityChecker.readByteArray(in, remaining);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new Payload(bytes);
      }
      // An int under id 2 and a list of SentenceTypeMap entries under id 3, each rebuilt through
      // type 0.
      case 13: {
        int value = 0;
        ArrayList<SentenceTypeMap> items = null;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              value = ConnectivityChecker.readInt(in, remaining);
              break;
            case 3:
              items = ConnectivityChecker.readTypedList(in, remaining, SentenceTypeMap.CREATOR);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new Group(value, items);
      }
      // The AppTheme is decoded with its own wearable creator.
      case 14: {
        int value = 0;
        AppTheme appTheme = null;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              value = ConnectivityChecker.readInt(in, remaining);
              break;
            case 3:
              appTheme = (AppTheme) ConnectivityChecker.readParcelable(in, remaining, AppTheme.CREATOR);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new Theme(value, appTheme);
      }
      case 15: {
        boolean on = false;
        int id = 0;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            // Id 1 supplies the int and id 2 the boolean; the constructor takes the int first.
            case 1:
              id = ConnectivityChecker.readInt(in, remaining);
              break;
            case 2:
              on = ConnectivityChecker.readBoolean(in, remaining);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new Toggle(id, on);
      }
      // Id 3 holds one SentenceTypeMap decoded through type 0.
      case 16: {
        int elementPos = 0;
        SentenceTypeMap map = null;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              elementPos = ConnectivityChecker.readInt(in, remaining);
              break;
            case 3:
              map = (SentenceTypeMap) ConnectivityChecker.readParcelable(in, remaining, SentenceTypeMap.CREATOR);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new Wrapper(elementPos, map);
      }
      // Types 17, 18 and the default branch read the same layout, an int under id 2 and a file
      // descriptor under id 3, but construct three different classes, so the index alone decides
      // which one callers get.
      case 17: {
        int value = 0;
        ParcelFileDescriptor fileDescriptor = null;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              value = ConnectivityChecker.readInt(in, remaining);
              break;
            case 3:
              fileDescriptor = (ParcelFileDescriptor) ConnectivityChecker.readParcelable(in, remaining, ParcelFileDescriptor.CREATOR);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new FileDescriptorHolder(value, fileDescriptor);
      }
      // Same layout as type 17, producing SecondaryFile.
      case 18: {
        int value = 0;
        ParcelFileDescriptor fileDescriptor = null;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              value = ConnectivityChecker.readInt(in, remaining);
              break;
            case 3:
              fileDescriptor = (ParcelFileDescriptor) ConnectivityChecker.readParcelable(in, remaining, ParcelFileDescriptor.CREATOR);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new SecondaryFile(value, fileDescriptor);
      }
      // Types 19 and 21 share one layout, an int under id 2 and a boolean under id 3.
      case 19: {
        int value = 0;
        boolean on = false;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              value = ConnectivityChecker.readInt(in, remaining);
              break;
            case 3:
              on = ConnectivityChecker.readBoolean(in, remaining);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new Status(value, on);
      }
      // An int, then two booleans under ids 3 and 4, passed in that order.
      case 20: {
        int value = 0;
        boolean dim = false;
        boolean on = false;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              value = ConnectivityChecker.readInt(in, remaining);
              break;
            case 3:
              dim = ConnectivityChecker.readBoolean(in, remaining);
              break;
            case 4:
              on = ConnectivityChecker.readBoolean(in, remaining);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new Flags(value, dim, on);
      }
      case 21: {
        int value = 0;
        boolean on = false;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              value = ConnectivityChecker.readInt(in, remaining);
              break;
            case 3:
              on = ConnectivityChecker.readBoolean(in, remaining);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new Marker(value, on);
      }
      // An int under id 2 and a string under id 3, the same layout as type 27.
      case 22: {
        int value = 0;
        String id = null;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              value = ConnectivityChecker.readInt(in, remaining);
              break;
            case 3:
              id = ConnectivityChecker.readString(in, remaining);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new Title(value, id);
      }
      // The nested configuration is decoded by the wearable ConnectionConfiguration creator.
      case 23: {
        int value = 0;
        ConnectionConfiguration settings = null;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              value = ConnectivityChecker.readInt(in, remaining);
              break;
            case 3:
              settings = (ConnectionConfiguration) ConnectivityChecker.readParcelable(in, remaining, ConnectionConfiguration.CREATOR);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new ConnectionSetting(value, settings);
      }
      case 24: {
        int messageWhat = 0;
        ConnectionConfiguration[] extras = null;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              messageWhat = ConnectivityChecker.readInt(in, remaining);
              break;
            case 3:
              // readTypedArray returns a generic array that is cast to ConnectionConfiguration[];
              // the cast holds only if the element creator's newArray makes that exact array type.
              extras = (ConnectionConfiguration[]) ConnectivityChecker.readTypedArray(in, remaining, ConnectionConfiguration.CREATOR);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new ConnectionSettings(messageWhat, extras);
      }
      // Same list layout as type 0 but with an int in place of the name; elements are rebuilt by
      // the Node2 creator.
      case 25: {
        int value = 0;
        ArrayList<Node2> items = null;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              value = ConnectivityChecker.readInt(in, remaining);
              break;
            case 3:
              items = ConnectivityChecker.readTypedList(in, remaining, Node2.CREATOR);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new NodeList(value, items);
      }
      // Id 3 holds a Link decoded through Link's creator, so this branch relies on the type 10
      // layout.
      case 26: {
        int value = 0;
        Link nodeMarker = null;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              value = ConnectivityChecker.readInt(in, remaining);
              break;
            case 3:
              nodeMarker = (Link) ConnectivityChecker.readParcelable(in, remaining, Link.CREATOR);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new LinkHolder(value, nodeMarker);
      }
      // An int under id 2 and a string under id 3.
      case 27: {
        int value = 0;
        String local = null;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              value = ConnectivityChecker.readInt(in, remaining);
              break;
            case 3:
              local = ConnectivityChecker.readString(in, remaining);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new Caption(value, local);
      }
      // Ids start at 1 here: the int under id 1 and a list of Payload items, type 12, under id 2.
      case 28: {
        int height = 0;
        ArrayList<Payload> items = null;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 1:
              height = ConnectivityChecker.readInt(in, remaining);
              break;
            case 2:
              items = ConnectivityChecker.readTypedList(in, remaining, Payload.CREATOR);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new Entries(height, items);
      }
      // Handles every index not listed above, including negatives, reading the int and file
      // descriptor layout shared with types 17 and 18.
      default: {
        int value = 0;
        ParcelFileDescriptor fileDescriptor = null;
        int size = ConnectivityChecker.readHeader(in);
        while (in.dataPosition() < size) {
          int remaining = in.readInt();
          switch ((char) remaining) {
            case 2:
              value = ConnectivityChecker.readInt(in, remaining);
              break;
            case 3:
              fileDescriptor = (ParcelFileDescriptor) ConnectivityChecker.readParcelable(in, remaining, ParcelFileDescriptor.CREATOR);
              break;
            default:
              ConnectivityChecker.skipField(in, remaining);
              break;
          }
        }
        ConnectivityChecker.finishHeader(in, size);
        return new Fallback(value, fileDescriptor);
      }
    }
  }
  /**
   * Must list the same index-to-class mapping as createFromParcel, so that arrays made for a type
   * can hold the objects that type builds; for example index 12 yields Payload objects and Payload
   * arrays. A count of zero returns an empty array of the right type.
   */
  @Override public final Object[] newArray(int count) {
    switch (type) {
      case 0: return new SentenceTypeMap[count];
      case 1: return new SentenceGroup[count];
      case 2: return new SentenceText[count];
      case 3: return new TextFlag[count];
      case 4: return new Count[count];
      case 5: return new Offset[count];
      case 6: return new ElevationTileHolder[count];
      case 7: return new Label[count];
      case 8: return new Options[count];
      case 9: return new DataItemAssetParcelable[count];
      case 10: return new Link[count];
      case 11: return new Range[count];
      case 12: return new Payload[count];
      case 13: return new Group[count];
      case 14: return new Theme[count];
      case 15: return new Toggle[count];
      case 16: return new Wrapper[count];
      case 17: return new FileDescriptorHolder[count];
      case 18: return new SecondaryFile[count];
      case 19: return new Status[count];
      case 20: return new Flags[count];
      case 21: return new Marker[count];
      case 22: return new Title[count];
      case 23: return new ConnectionSetting[count];
      case 24: return new ConnectionSettings[count];
      case 25: return new NodeList[count];
      case 26: return new LinkHolder[count];
      case 27: return new Caption[count];
      case 28: return new Entries[count];
      // Any unlisted index gets Fallback arrays, matching the default branch above.
      default: return new Fallback[count];
    }
  }
}

/*
 * A parcelable that holds an int and a string. writeToParcel writes them as fields 2 and 3 of one
 * object, and ParcelCreator kind 1 reads them back.
 */
package app.nodes;

import android.os.Parcel;
import android.os.Parcelable;

import parcelwriter.ParcelWriter;
import safeparcel.AbstractSafeParcelable;

public final class IntStringValue extends AbstractSafeParcelable {
    public static final Parcelable.Creator<IntStringValue> CREATOR = new ParcelCreator(1);

    public final int intValue;

    public final String stringValue;

    public IntStringValue(int i, String str) {
        this.intValue = i;
        this.stringValue = str;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        // Numbering starts at id 2, not 1. Kind 1 reads the int under id 2 and the string under id
        // 3, so changing an id here without changing the reader makes the value fall into
        // skipField and come back as its default.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.intValue);
        ParcelWriter.writeString(parcel, 3, this.stringValue);
        ParcelWriter.finishObject(parcel, start);
    }
}

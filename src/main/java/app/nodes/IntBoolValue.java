/*
 * A parcelable that holds an int and a boolean. writeToParcel writes them as fields 1 and 2 of one
 * object, and ParcelCreator kind 3 reads them back.
 */
package app.nodes;

import android.os.Parcel;
import android.os.Parcelable;

import parcelwriter.ParcelWriter;
import safeparcel.AbstractSafeParcelable;

public final class IntBoolValue extends AbstractSafeParcelable {
    public static final Parcelable.Creator<IntBoolValue> CREATOR = new ParcelCreator(3);

    public final int intValue;

    public final boolean flag;

    public IntBoolValue(int i, boolean z) {
        this.intValue = i;
        this.flag = z;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.intValue);
        ParcelWriter.writeHeader(parcel, 2, 4);
        // The flag goes out as the int 1 or 0 under field 2, the same int width as field 1. Kind 3
        // reads it back with readBoolean.
        parcel.writeInt(this.flag ? 1 : 0);
        ParcelWriter.finishObject(parcel, start);
    }
}

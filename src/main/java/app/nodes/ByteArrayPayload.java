/*
 * A parcelable that holds two ints and a byte array. writeToParcel writes them as fields 1, 2 and
 * 3 of one object, and ParcelCreator kind 2 reads those same ids back into the constructor.
 */
package app.nodes;

import android.os.Parcel;
import android.os.Parcelable;

import parcelwriter.ParcelWriter;
import safeparcel.AbstractSafeParcelable;

public final class ByteArrayPayload extends AbstractSafeParcelable {
    /**
     * Kind 2 selects the ByteArrayPayload branch in both createFromParcel and newArray.
     */
    public static final Parcelable.Creator<ByteArrayPayload> CREATOR = new ParcelCreator(2);

    public final int firstValue;

    public final int secondValue;

    public final byte[] bytes;

    public ByteArrayPayload(byte[] bytes, int i, int i2) {
        this.firstValue = i;
        this.secondValue = i2;
        this.bytes = bytes;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.firstValue);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.secondValue);
        ParcelWriter.writeByteArray(parcel, 3, this.bytes);
        // Closes the object opened by beginObject at start, so every field write has to come
        // between these two calls.
        ParcelWriter.finishObject(parcel, start);
    }
}

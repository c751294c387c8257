/*
 * Holds one int code and writes it as field id 2, which is the only id ParcelCreator's default
 * branch reads; CREATOR reaches that branch through type 11.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

public final class CodeParcel extends r6.a_2 {
    public static final Parcelable.Creator<CodeParcel> CREATOR = new ParcelCreator(11);
    public final int code;

    public CodeParcel(int code) {
        this.code = code;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int position = nb.d_2.S(parcel, 20293);
        nb.d_2.X(parcel, 2, 4);
        parcel.writeInt(this.code);
        nb.d_2.U(parcel, position);
    }
}

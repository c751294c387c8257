/*
 * Value class with final fields for a signal's name, timestamp, nested AdRequestParcel, extras
 * Bundle and four id strings, carried in a parcel as field ids 1 to 8. writeToParcel writes these
 * ids in the same order and with the same types that ParcelCreator type 10 reads back through
 * CREATOR, so adding a field means adding a matching case there.
 */
package ads.client;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class SignalParcel extends r6.a_2 {
    /**
     * Type 10 selects the SignalParcel branches of ParcelCreator's read and array methods.
     */
    public static final Parcelable.Creator<SignalParcel> CREATOR = new ParcelCreator(10);
    public final String name;
    public final long timestamp;
    public final AdRequestParcel requestInfo;
    public final Bundle extras;
    public final String requestId;
    public final String adUnitId;
    public final String mediationId;
    public final String sessionId;

    public SignalParcel(String name, long timestamp, AdRequestParcel requestInfo, Bundle extras, String requestId, String adUnitId, String mediationId, String sessionId) {
        this.name = name;
        this.timestamp = timestamp;
        this.requestInfo = requestInfo;
        this.extras = extras;
        this.requestId = requestId;
        this.adUnitId = adUnitId;
        this.mediationId = mediationId;
        this.sessionId = sessionId;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int position = nb.d_2.S(parcel, 20293);
        nb.d_2.O(parcel, 1, this.name);
        // The long timestamp is written with its own writeLong after X(parcel, 2, 8), whereas each
        // string field is passed to O together with its id.
        nb.d_2.X(parcel, 2, 8);
        parcel.writeLong(this.timestamp);
        // The flags argument is passed on unchanged to the write of the nested AdRequestParcel.
        nb.d_2.N(parcel, 3, this.requestInfo, flags);
        nb.d_2.I(parcel, 4, this.extras);
        nb.d_2.O(parcel, 5, this.requestId);
        nb.d_2.O(parcel, 6, this.adUnitId);
        nb.d_2.O(parcel, 7, this.mediationId);
        nb.d_2.O(parcel, 8, this.sessionId);
        nb.d_2.U(parcel, position);
    }
}

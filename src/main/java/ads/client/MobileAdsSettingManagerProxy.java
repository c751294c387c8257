/*
 * Implements MobileAdsSettingManagerInterface by writing each call's arguments into a parcel from
 * P0 and passing it with a fixed number to U0, or to T0 when a reply is read. The methods differ
 * only in that number (1, 6, 11, 12, 13 or 18) and in the values written before it, so each number
 * must stay paired with its argument layout.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public final class MobileAdsSettingManagerProxy extends E6.a_2 implements MobileAdsSettingManagerInterface {
    public MobileAdsSettingManagerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IMobileAdsSettingManager", 0);
    }

    @Override
    public final void setAppVolume(ConfigCallback callback) {
        Parcel parcel = P0();
        E6.c_2.e(parcel, callback);
        U0(parcel, 12);
    }

    @Override
    public final List getAdapterInfos() {
        // getAdapterInfos is the only method that reads a reply. createTypedArrayList builds the
        // list with E6.S_2.CREATOR before the reply is recycled.
        Parcel parcel = T0(P0(), 13);
        ArrayList list = parcel.createTypedArrayList(E6.S_2.CREATOR);
        parcel.recycle();
        return list;
    }

    @Override
    public final void initialize(y6.c_2 wrapper) {
        Parcel parcel = P0();
        // A null string is written ahead of the wrapper, so the wrapper is the second value in the
        // parcel.
        parcel.writeString(null);
        E6.c_2.e(parcel, wrapper);
        U0(parcel, 6);
    }

    @Override
    public final void start() {
        U0(P0(), 1);
    }

    @Override
    public final void setPluginName(String pluginName) {
        Parcel parcel = P0();
        parcel.writeString(pluginName);
        U0(parcel, 18);
    }

    @Override
    public final void setAdRequestListener(E6.c0_2 listener) {
        Parcel parcel = P0();
        E6.c_2.e(parcel, listener);
        U0(parcel, 11);
    }
}

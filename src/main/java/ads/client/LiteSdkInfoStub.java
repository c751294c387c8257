/*
 * Receiving side of the lite SDK info interface. asInterface turns an IBinder into a
 * LiteSdkInfoInterface, and i answers incoming calls by invoking the subclass's two getters.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class LiteSdkInfoStub extends E6.b_2 implements LiteSdkInfoInterface {
    /**
     * Returns null for a null binder. An object in the same process that implements the interface
     * is returned as is; otherwise a LiteSdkInfoProxy with flags 0 wraps the binder.
     */
    public static LiteSdkInfoInterface asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.ILiteSdkInfo");
        return localInterface instanceof LiteSdkInfoInterface ? (LiteSdkInfoInterface) localInterface : new LiteSdkInfoProxy(binder, "com.google.android.gms.ads.internal.client.ILiteSdkInfo", 0);
    }

    public LiteSdkInfoStub(String descriptor) {
        super(descriptor);
    }

    @Override
    public final boolean i(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            E6.d0_2 adapterCreator = getAdapterCreator();
            reply.writeNoException();
            E6.c_2.e(reply, adapterCreator);
            return true;
        }
        VersionParcel liteSdkVersion = getLiteSdkVersion();
        reply.writeNoException();
        E6.c_2.d(reply, liteSdkVersion);
        return true;
    }
}

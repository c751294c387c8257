/*
 * Proxy that asks for an out-of-context tester: createOutOfContextTester writes two interface
 * arguments and a fixed int, reads a reply from T0 with the number 1, and turns the returned
 * binder into an OutOfContextTesterProxy.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class AdsClientProxy extends E6.a_2 {
    public AdsClientProxy(IBinder binder, String interfaceName, int flags) {
        super(binder, interfaceName, flags);
    }

    public final OutOfContextTesterProxy createOutOfContextTester(y6.c_2 wrapper, E6.d0_2 adapterCreator) {
        Parcel data = P0();
        E6.c_2.e(data, wrapper);
        E6.c_2.e(data, adapterCreator);
        // The fixed int follows both interface arguments; the parcel holds the values in the order
        // they are written.
        data.writeInt(241806000);
        Parcel reply = T0(data, 1);
        IBinder strongBinder = reply.readStrongBinder();
        OutOfContextTesterProxy outOfContextTesterProxy = null;
        // A null binder in the reply yields null; a local object that is already an
        // OutOfContextTesterProxy is reused rather than wrapped again.
        if (strongBinder != null) {
            IInterface localInterface = strongBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IOutOfContextTester");
            outOfContextTesterProxy = localInterface instanceof OutOfContextTesterProxy ? (OutOfContextTesterProxy) localInterface : new OutOfContextTesterProxy(strongBinder);
        }
        // The reply is recycled only after the binder has been read from it.
        reply.recycle();
        return outOfContextTesterProxy;
    }
}

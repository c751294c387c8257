/*
 * Passes the binder, interface name and flags straight through to E6.a_2.
 */
package ads.client;

import android.os.IBinder;

public final class SdkBinderProxy extends E6.a_2 {
    public SdkBinderProxy(IBinder binder, String interfaceName, int flags) {
        super(binder, interfaceName, flags);
    }
}

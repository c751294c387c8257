/*
 * Binds the adapter-creator interface to an IBinder, passing the binder, interface name and flags
 * unchanged to E6.a_2.
 */
package ads.client;

import android.os.IBinder;

public final class AdapterCreatorProxy extends E6.a_2 implements AdapterCreatorInterface {
    public AdapterCreatorProxy(IBinder binder, String interfaceName, int flags) {
        super(binder, interfaceName, flags);
    }
}

/*
 * A BinderProxyBase subclass whose only code passes its IBinder, string and int to the base
 * constructor; StringBytesRequest uses it as the service proxy.
 */
package app.nodes;

import android.os.IBinder;

import binder.BinderProxyBase;

public final class BinderClient extends BinderProxyBase {
    public BinderClient(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}

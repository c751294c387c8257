/*
 * A BinderProxyBase subclass whose only code passes its IBinder, string and int to the base
 * constructor.
 */
package app.nodes;

import android.os.IBinder;

import binder.BinderProxyBase;

public final class BinderStub extends BinderProxyBase {
    public BinderStub(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}

/*
 * Wraps an IBinder with the fixed IResponseInfo descriptor and flags 0.
 */
package ads.client;

import android.os.IBinder;

public final class ResponseInfoProxy extends E6.a_2 {
    public ResponseInfoProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IResponseInfo", 0);
    }
}

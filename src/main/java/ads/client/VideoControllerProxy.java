/*
 * Implements VideoControllerInterface over an IBinder, fixing the IVideoController descriptor and
 * flags 0 in its constructor.
 */
package ads.client;

import android.os.IBinder;

public final class VideoControllerProxy extends E6.a_2 implements VideoControllerInterface {
    public VideoControllerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IVideoController", 0);
    }
}

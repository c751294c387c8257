/*
 * Wraps an IBinder with the fixed IMobileAdsSettingManagerCreator descriptor and flags 0, so
 * callers pass only the binder.
 */
package ads.client;

import android.os.IBinder;

public final class MobileAdsSettingManagerCreatorProxy extends E6.a_2 {
    public MobileAdsSettingManagerCreatorProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IMobileAdsSettingManagerCreator", 0);
    }
}

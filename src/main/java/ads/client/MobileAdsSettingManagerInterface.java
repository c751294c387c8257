/*
 * Settings-manager calls that MobileAdsSettingManagerProxy implements over an IBinder, from start
 * and initialize to listener and plugin-name setters.
 */
package ads.client;

import android.os.IInterface;

import java.util.List;

public interface MobileAdsSettingManagerInterface extends IInterface {
    void setAppVolume(ConfigCallback callback);

    List getAdapterInfos();

    void initialize(y6.c_2 wrapper);

    void start();

    void setPluginName(String pluginName);

    void setAdRequestListener(E6.c0_2 listener);
}

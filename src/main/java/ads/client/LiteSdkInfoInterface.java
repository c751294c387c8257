/*
 * Two getters, for the lite SDK version and the adapter creator, that LiteSdkInfoStub serves for
 * call codes 1 and 2.
 */
package ads.client;

import android.os.IInterface;

public interface LiteSdkInfoInterface extends IInterface {
    E6.d0_2 getAdapterCreator();

    VersionParcel getLiteSdkVersion();
}

/*
 * Marker interface for response-info binder objects; declares nothing beyond IInterface's
 * asBinder.
 */
package ads.client;

import android.os.IInterface;

public interface ResponseInfoInterface extends IInterface {
}

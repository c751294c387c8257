/*
 * A binder callback interface with six methods, one for each kind of reply: a DataHolder,
 * completion, an event, an item, a result or a status.
 */
package app.nodes;

import android.os.IInterface;

import com.google.android.gms.common.data.DataHolder;

public interface DataCallback extends IInterface {

    void onData(DataHolder dataHolder);

    void onDone();

    void onEvent(CallbackEvent event);

    void onItem(IntPairValue key);

    void onResult(CallbackResult result);

    void onStatus(CallbackStatus status);
}

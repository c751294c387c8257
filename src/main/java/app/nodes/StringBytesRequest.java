/*
 * A request that, once the client is connected, sends a recipient, a path and a byte array to the
 * node service in one binder transaction, with a callback binder attached so the reply comes back
 * to this request.
 */
package app.nodes;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;

import apiclient.ApiClient;
import apicore.ApiResult;
import apicore.ConnectedClient;
import binder.BinderProxyBase;

public final class StringBytesRequest extends RequestBase {

    public final String recipient;

    public final String path;

    public final byte[] data;

    public StringBytesRequest(ApiClient apiClient, String recipient, String path, byte[] data) {
        super(apiClient);
        this.recipient = recipient;
        this.path = path;
        this.data = data;
    }

    @Override
    public final ApiResult createFailedResult(Status status) {
        return new StatusResult(status, -1);
    }

    @Override
    public final void doExecute(ConnectedClient client) {
        // The connected client has to be a NodeServiceClient whose service is a BinderClient;
        // otherwise these casts throw ClassCastException.
        BinderProxyBase service = (BinderClient) ((NodeServiceClient) client).getService();
        CallbackBinder callback = new CallbackBinder(this, 4);
        Parcel parcel = service.obtainParcel();
        // Ensures the parcel helper class is initialized
        int classInit = com.google.android.gms.internal.wearable.k_2.a;
        // Parcel values are read back by position, so the callback, recipient, path and data have
        // to stay in this order.
        parcel.writeStrongBinder(callback);
        parcel.writeString(this.recipient);
        parcel.writeString(this.path);
        parcel.writeByteArray(this.data);
        service.sendTransaction(parcel, 12);
    }
}

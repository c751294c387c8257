/*
 * Holds an optional string tagged with an integer kind, filled either directly, left null, or from
 * a binder transaction's reply. b exposes the text, and toString shows it only for the binder
 * kind.
 */
package rpc

import E6.a_2
import O1.d_2
import O1.e_2
import W5.P_2
import W5.S_2
import Z5.f_2
import android.os.RemoteException

class ParcelText : e_2 {
    val kind: Int

    private var text: String?

    constructor() {
        kind = KIND_EMPTY
        this.text = null
    }

    constructor(text: String?, kind: Int) {
        this.kind = kind
        this.text = text
    }

    constructor(s: S_2) {
        kind = KIND_BINDER
        // reads the string reply of binder transaction 1
        this.text = try {
            // Only RemoteException is caught here, so a failed cast propagates out of the
            // constructor.
            val proxy: a_2 = s as P_2
            val parcel = proxy.T0(proxy.P0(), 1)
            val result = parcel.readString()
            // The string is read before recycling because the parcel must not be used after
            // recycle.
            parcel.recycle()
            result
        } catch (e: RemoteException) {
            f_2.d("", e)
            null
        }
    }

    override fun a(handler: d_2) = Unit

    override fun b(): String? = text

    override fun toString(): String {
        return when (kind) {
            // When the transaction failed, text is null and this returns the string "null".
            KIND_BINDER -> text.toString()
            else -> super.toString()
        }
    }

    companion object {
        const val KIND_EMPTY = 1
        const val KIND_SQL = 2
        const val KIND_BINDER = 3
    }
}

package account

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The signed-in account, passed between screens under the "account" key. [provider] is the
 * sign-in service that holds it; the login manager relies on its declaration order.
 */
@Parcelize
data class Account(val email: String, val provider: Provider = Provider.Password) : Parcelable {
    enum class Provider { Password, Web, Credential }
}

package account

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The signed-in account, passed between screens under the "account" key.
 */
@Parcelize
data class Account(val email: String) : Parcelable

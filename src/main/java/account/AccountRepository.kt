package account

/** Holds the signed-in account for the process; null when nobody is signed in. */
class AccountRepository {
    var currentAccount: Account? = null
        private set

    fun update(account: Account?) {
        currentAccount = account
    }
}

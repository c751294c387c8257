package di

import account.AccountRepository

/** The sign-in services' single instances. */
object ServiceLocator {
    private val accounts = AccountRepository()

    @JvmStatic
    fun accountRepository(): AccountRepository = accounts
}

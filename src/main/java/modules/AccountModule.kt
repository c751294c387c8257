package modules

import account.AccountRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import di.ServiceLocator

/** The signed-in account, as the sign-in services keep it, for the account screen. */
@Module
@InstallIn(SingletonComponent::class)
object AccountModule {
    @Provides
    fun accountRepository(): AccountRepository = ServiceLocator.accountRepository()
}

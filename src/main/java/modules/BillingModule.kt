package modules

import app.billing.util.FlexibleOperator
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Hands the screens the app's billing facade, made at app start. */
@Module
@InstallIn(SingletonComponent::class)
object BillingModule {
    @Provides
    fun billing(): FlexibleOperator = requireNotNull(FlexibleOperator.instance)
}

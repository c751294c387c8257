/*
 * Runs a local AccountServer and checks that BillingManager's password sign-in, sign-out and
 * delete reach it. It also checks that they keep the account repository and token store in step.
 */
package ads.client

import account.SignInMethod
import androidx.fragment.app.Fragment
import authapi.ServerException
import authserver.AccountServer
import di.ServiceLocator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import session.AuthBackend

@RunWith(RobolectricTestRunner::class)
class LoginManagerTest {

    @Test
    fun passwordSignInSignOutAndDeleteGoThroughTheAccountServer() = runBlocking {
        val server = AccountServer(0)
        server.passwords["ann@mail.example"] = "secret1"
        // AuthBackend is a process-wide object, so its server must be set before any sign-in call.
        AuthBackend.configuration = AuthBackend.Configuration("http://127.0.0.1:${server.port}/")
        val accounts = ServiceLocator.accountRepository()
        val manager = BillingManager(Fragment())

        // A wrong password comes back as a failed Result holding the server's 401, and no account
        // is stored.
        val refused = manager.signIn(SignInMethod.Password("ann@mail.example", "wrong1"))!!
        assertEquals(401, (refused.exceptionOrNull() as ServerException).code)
        assertNull(accounts.currentAccount)

        manager.signIn(SignInMethod.Password("ann@mail.example", "secret1"))!!.getOrThrow()
        assertEquals("ann@mail.example", accounts.currentAccount?.email)
        manager.signOut()
        assertNull(accounts.currentAccount)
        // Signing out must also clear the session token held by AuthBackend.
        assertNull(AuthBackend.tokenStore?.token)

        manager.signIn(SignInMethod.Password("ann@mail.example", "secret1"))!!.getOrThrow()
        manager.deleteAccount().getOrThrow()
        assertNull(accounts.currentAccount)
        // The delete has to remove the password entry on the server itself, not only the local
        // account.
        assertNull(server.passwords["ann@mail.example"])
        server.stop()
    }
}

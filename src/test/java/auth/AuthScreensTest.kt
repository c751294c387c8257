/*
 * Drives the sign-in screens end to end under Robolectric against a local AccountServer. Each test
 * opens a Hilt host activity whose NavHostFragment runs the app's graph from nav_auth. It then
 * clicks and types on the current primary fragment and polls the main looper until the expected
 * destination or dialog appears. Tests seed server.passwords and server.tokens, and read them back
 * to check effects on the server side. Setup points AuthBackend at the server and clears the
 * stored account. Teardown stops the server, clears the account, destroys the activity and drops
 * the database instance, so the next test opens a fresh one.
 */
package auth

import account.Account
import android.app.Dialog
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import app.dialog.action.MessageDialogFragment
import authserver.AccountServer
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import app.location.Coordinate
import app.location.Gps
import app.location.LatLng2
import app.location4.LocationAddress
import app.location4.LocationMode
import app.location4.PhotoPath
import app.location4.SavedLocationData
import app.time.ExportTimestamp
import app.ui.ItemCardBinding
import com.melralor.gps.coordinates.lite.ui.account.AccountViewModelImpl
import kotlinx.coroutines.runBlocking
import com.melralor.gps.coordinates.lite.model.database.LocationDatabase
import app.dialogs.HiltHostActivity
import org.robolectric.Robolectric
import di.ServiceLocator
import modules.AdsModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import android.widget.CheckedTextView
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import session.AuthBackend

@RunWith(RobolectricTestRunner::class)
class AuthScreensTest {
    /**
     * Its port is read back from server.port when the backend URL is built in start().
     */
    private val server = AccountServer(0)
    /**
     * Assigned only in open(); stop() uses it, so a test that never calls open() fails in teardown
     * with an uninitialized-property error.
     */
    private lateinit var controller: ActivityController<*>
    private lateinit var host: NavHostFragment

    @Before
    fun start() {
        TestProcess.start()
        AdsModule.provideAdvertViewer() // the viewer Hilt provides sets the click handlers' holder
        // Must be set before any screen opens, so every request the screens send goes to this
        // test's server.
        AuthBackend.configuration = AuthBackend.Configuration("http://127.0.0.1:${server.port}/")
        // Starts each test signed out; a test that needs an account sets one itself before open().
        ServiceLocator.accountRepository().update(null)
    }

    @After
    fun stop() {
        server.stop()
        ServiceLocator.accountRepository().update(null)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // Closing and nulling the shared instance keeps saved places from one test out of the
        // next.
        LocationDatabase.instance?.close()
        LocationDatabase.instance = null
    }

    private fun open() {
        // A Hilt host, as the details screen holds the account screen; the app's graph, from the sign-in screens.
        controller = Robolectric.buildActivity(HiltHostActivity::class.java)
            .also { it.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light) }.setup()
        // The graph is assigned only after commitNow, because navController needs the fragment to
        // be created.
        host = NavHostFragment()
        (controller.get() as FragmentActivity).supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        // The start destination is overridden inside apply, before the graph is assigned, so
        // navigation begins at the auth flow.
        host.navController.graph = host.navController.navInflater.inflate(R.xml.main_navigation).apply { setStartDestination(R.id.nav_auth) }
        // Lets the start destination's fragment be created before the test looks for it.
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The fragment of the current destination; the !! fails fast if navigation has not produced
     * one.
     */
    private fun screen(): Fragment = host.childFragmentManager.primaryNavigationFragment!!

    /** Idles the main thread while the account server answers, until the screen is [id]. */
    private fun waitFor(id: Int) {
        // At most 500 rounds of about 10 ms each, so roughly five seconds before the closing
        // assertion reports the wrong destination.
        repeat(500) {
            idle()
            if (host.navController.currentDestination?.id == id) return
            Thread.sleep(10)
        }
        // Reached only on timeout; it fails with the expected and actual destination ids.
        assertEquals(id, host.navController.currentDestination?.id)
    }

    private fun click(id: Int) {
        // Idling after the click runs the work the click posts to the main thread before the next
        // step.
        screen().requireView().findViewById<android.view.View>(id)!!.performClick()
        idle()
    }

    private fun type(email: String, password: String) {
        screen().requireView().findViewById<EditText>(R.id.emailEditText)!!.setText(email)
        screen().requireView().findViewById<EditText>(R.id.passwordEditText)!!.setText(password)
    }

    /**
     * Looks in the current screen's own child fragments; requireDialog throws if the fragment has
     * not built its dialog yet.
     */
    private fun dialogOf(tag: String): Dialog =
        (screen().childFragmentManager.findFragmentByTag(tag) as DialogFragment).requireDialog()

    /** The message of the dialog shown under [tag] in the nav host, which stays when a sign-in screen closes. */
    private fun hostMessage(tag: String) =
        (host.childFragmentManager.findFragmentByTag(tag) as DialogFragment).requireArguments().getString("message")

    @Test
    fun registerLogoutAndLoginAgainWithTheSameEmailAndPassword() {
        // No password is seeded, so the registration creates the account on the server.
        open()
        waitFor(R.id.authEntryFragment)
        click(R.id.registerOpenSolidButton)
        waitFor(R.id.loginRegisterSolidFragment)
        // The terms box is checked by accepting the terms dialog, which then stays closed.
        click(R.id.terms)
        // The accept button sits in the terms dialog's own view, not in the screen's view.
        dialogOf("AuthTermsDialog").findViewById<android.view.View>(R.id.legal_accept)!!.performClick()
        idle()
        assertTrue(screen().requireView().findViewById<CheckedTextView>(R.id.terms)!!.isChecked)
        // The dialog fragment is removed once accepted, not just hidden.
        assertNull(screen().childFragmentManager.findFragmentByTag("AuthTermsDialog"))
        type("ann@mail.example", "secret1")
        click(R.id.sendButton)
        // Successful registration leads straight to the details screen and stores the account
        // locally.
        waitFor(R.id.authDetailsFragment)
        assertEquals("ann@mail.example", ServiceLocator.accountRepository().currentAccount?.email)

        click(R.id.bLogout)
        waitFor(R.id.authEntryFragment)
        assertNull(ServiceLocator.accountRepository().currentAccount)
        // Read from the host, because the entry screen that shows it replaced the details screen.
        assertEquals("You are logged out", hostMessage("SuccessMessage"))

        click(R.id.loginOpenSolidButton)
        waitFor(R.id.loginAntiSolidFragment)
        // The same credentials used at registration, so success shows that the server kept them.
        type("ann@mail.example", "secret1")
        click(R.id.custom_login_button)
        waitFor(R.id.authDetailsFragment)
        assertEquals("ann@mail.example", ServiceLocator.accountRepository().currentAccount?.email)
    }

    @Test
    fun wrongPasswordAndMalformedEmailEachShowTheirError() {
        // Seeds a known account, so only the password decides the server's answer.
        server.passwords["ann@mail.example"] = "secret1"
        open()
        waitFor(R.id.authEntryFragment)
        click(R.id.loginOpenSolidButton)
        waitFor(R.id.loginAntiSolidFragment)
        // The address lacks a dotted domain and is rejected before any request; the toast is
        // checked after one idle, with no polling.
        type("ann@mail", "secret1")
        click(R.id.custom_login_button)
        assertEquals("Enter a valid e-mail address", ShadowToast.getTextOfLatestToast())

        type("ann@mail.example", "wrong1")
        click(R.id.custom_login_button)
        // Polls up to 500 rounds of 10 ms; once the dialog exists, the remaining rounds do
        // nothing.
        repeat(500) { if (screen().childFragmentManager.findFragmentByTag("ErrorMessage") == null) { idle(); Thread.sleep(10) } }
        val error = screen().childFragmentManager.findFragmentByTag("ErrorMessage") as MessageDialogFragment
        assertEquals("Wrong e-mail or password", error.requireArguments().getString("message"))
        // A failed login keeps the user on the login screen.
        assertEquals(R.id.loginAntiSolidFragment, host.navController.currentDestination?.id)
        assertNull(ServiceLocator.accountRepository().currentAccount)
    }

    @Test
    fun signedInTheRouterOpensDetailsAndDeleteWaitsForItsConfirmation() {
        server.passwords["ann@mail.example"] = "secret1"
        // Seeds the server with token t1 for the account, and stores the same token and account
        // locally, so open() lands straight on the details screen.
        server.tokens["t1"] = "ann@mail.example"
        AuthBackend.tokenStore?.token = "t1"
        ServiceLocator.accountRepository().update(Account("ann@mail.example"))
        open()
        waitFor(R.id.authDetailsFragment)
        // Goes back to the entry screen and returns to details through its action with an Account
        // argument.
        host.navController.navigate(R.id.authEntryFragment)
        host.navController.navigate(R.id.action_authEntryFragment_to_authDetailsFragment,
            androidx.core.os.bundleOf("account" to Account("ann@mail.example")))
        idle()

        click(R.id.bDeleteAccount)
        (dialogOf("AuthDeleteAccountDialog") as AlertDialog).getButton(Dialog.BUTTON_NEGATIVE).performClick()
        idle()
        // The sleep between two idles gives any stray request time to reach the server before the
        // password is checked.
        Thread.sleep(100)
        idle()
        assertEquals(R.id.authDetailsFragment, host.navController.currentDestination?.id)
        assertEquals("secret1", server.passwords["ann@mail.example"])

        click(R.id.bDeleteAccount)
        (dialogOf("AuthDeleteAccountDialog") as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        waitFor(R.id.authEntryFragment)
        assertEquals("Your account was deleted", hostMessage("SuccessMessage"))
        assertNull(server.passwords["ann@mail.example"])
        assertNull(ServiceLocator.accountRepository().currentAccount)
    }

    @Test
    fun theAccountScreenShowsThePendingPlacesAndUnpaidSyncOpensThePaywall() {
        // Only a token is seeded, so the account is signed in without a stored password.
        server.tokens["t1"] = "ann@mail.example"
        AuthBackend.tokenStore?.token = "t1"
        ServiceLocator.accountRepository().update(Account("ann@mail.example"))
        open()
        waitFor(R.id.authDetailsFragment)
        // The details screen holds exactly one child fragment, the account card; its binding is
        // read from the root view's data-binding tag.
        val card = screen().childFragmentManager.fragments.single().requireView()
            .getTag(androidx.databinding.library.R.id.dataBinding) as ItemCardBinding
        assertEquals("ann@mail.example", card.emailText.text.toString())
        assertEquals("All saved places are uploaded", card.detailText.text.toString())

        // Builds a minimal saved place whose first two fields are both the id, with the current
        // time as timestamp.
        val place = { id: String -> ExportTimestamp(java.time.Instant.now()).let {
            SavedLocationData(id, id, PhotoPath(null, null), PhotoPath(null, null), false, it, null, null, null,
                Coordinate(LatLng2(47.5, 8.25), it, 5.0, Gps), null, null, LocationAddress(null, null, null, null), LocationMode.DD)
        } }
        // Saves straight through the card's view model's data manager, so the card must learn of
        // the two places on its own.
        runBlocking { (card.viewModel as AccountViewModelImpl).dataManager.saveAll(listOf(place("a"), place("b"))) }
        // Waits up to 100 rounds of 20 ms while the text still reads as all uploaded.
        repeat(100) { if (card.detailText.text.startsWith("All")) { Thread.sleep(20); idle() } }
        assertEquals("2 saved places wait for upload", card.detailText.text.toString())

        // With no payment, the sync action opens the paywall instead of uploading.
        card.actionButton.performClick()
        waitFor(R.id.premiumFragment)
        // Back on the details, the account card stands once.
        host.navController.popBackStack()
        waitFor(R.id.authDetailsFragment)
        // One child fragment after returning shows that coming back did not add a second card.
        assertEquals(1, screen().childFragmentManager.fragments.size)
    }
}

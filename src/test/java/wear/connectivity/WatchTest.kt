/*
 * Robolectric tests of the phone's watch link. Mockito mocks of the Wearable node, capability and
 * message clients are written by reflection into the WearConnectivity held by the activity's
 * wearInstallHelper, so every watch request gets its answer from them. mockTheWatch sets up one
 * nearby node, watch-1, and makes every sent message succeed; watchesWithTheApp sets which nodes
 * report having the app. The tests cover the install offer at app start, the settings install
 * preference, and a unit change sent to the watch.
 */
package wear.connectivity

import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.lifecycle2.DisplayingData
import app.lifecycle2.Idle
import app.location.DistanceUnit
import app.settings.LocalStorageCoroutine
import app.watch.ConfirmOpenOnWatchDialog
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.NodeClient
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.MainActivity
import com.melralor.gps.coordinates.lite.ui.MainActivityScreenTest
import com.melralor.gps.coordinates.lite.ui.settings.SettingsFragment
import compass.CompassSource
import app.filter.store.FilterStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.anyInt
import org.mockito.ArgumentMatchers.anyString
import org.mockito.ArgumentMatchers.argThat
import org.mockito.ArgumentMatchers.eq
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import terrain.TerrainRadar

/** The watch's answers are given here, through mocked Wearable clients put in the app's watch link: one nearby watch, "watch-1". */
@RunWith(RobolectricTestRunner::class)
class WatchTest : MainActivityScreenTest() {
    /**
     * JUnit builds a new test instance for each test, so every test gets fresh mocks.
     */
    private val nodes = mock(NodeClient::class.java)
    private val capabilities = mock(CapabilityClient::class.java)
    private val messages = mock(MessageClient::class.java)
    @Before
    fun mockTheWatch() {
        val watch = mock(Node::class.java)
        `when`(watch.id).thenReturn("watch-1")
        `when`(watch.isNearby).thenReturn(true)
        `when`(nodes.connectedNodes).thenReturn(Tasks.forResult(listOf(watch)))
        // Tasks.forResult returns an already completed task, so code awaiting it continues at
        // once.
        `when`(messages.sendMessage(anyString(), anyString(), any())).thenReturn(Tasks.forResult(1))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Watches that have the app. */
    private fun watchesWithTheApp(vararg ids: Node) {
        // Each call restubs getCapability for any arguments; called with no nodes, it means no
        // watch has the app.
        val info = mock(CapabilityInfo::class.java)
        `when`(info.nodes).thenReturn(ids.toSet())
        `when`(capabilities.getCapability(anyString(), anyInt())).thenReturn(Tasks.forResult(info))
    }

    /** MainActivity, its watch link answering through the mocked clients. */
    private fun startActivity(): MainActivity {
        val activity = openMainActivity()
        val wear = activity.wearInstallHelper.wear
        // capabilityClient$delegate is the backing field of a Kotlin lazy property, so it takes a
        // Lazy built by lazyOf. getDeclaredField throws if a field is renamed.
        for ((name, client) in listOf("nodesClient" to nodes, "capabilityClient\$delegate" to lazyOf(capabilities), "messageClient" to messages)) {
            WearConnectivity::class.java.getDeclaredField(name).apply { isAccessible = true }.set(wear, client)
        }
        idle()
        return activity
    }

    @Test
    fun aWatchWithoutTheAppIsOfferedItOnceAtAppStart() {
        watchesWithTheApp()
        val activity = startActivity()
        val prompt = activity.wearInstallHelper
        // Runs the helper's LocalStorageCoroutine, then start; the result must be a
        // DisplayingData, whose task shows the dialog.
        val result = runBlocking { LocalStorageCoroutine(prompt).invoke(this); prompt.start(activity) }
        (result as DisplayingData).task()
        idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("ConfirmOpenOnWatchDialog") as ConfirmOpenOnWatchDialog?)
        // The offered node's id is remembered in local storage.
        assertEquals(setOf("watch-1"), activity.localStorage.preferences.getStringSet(activity.getString(R.string.wear_install_offered_nodes), null))

        runBlocking { LocalStorageCoroutine(prompt).invoke(this) }
        // With watch-1 already offered, the second start does nothing.
        assertEquals(Idle, runBlocking { prompt.start(activity) })
    }

    private fun MainActivity.settings(): SettingsFragment {
        // Selecting the settings tab navigates to the settings screen.
        viewDB.bottomNavigationView.selectedItemId = R.id.settingsFragment
        idle()
        return supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as SettingsFragment
    }

    /**
     * The message argument of the dialog with this tag, or null while no such dialog is shown.
     */
    private fun SettingsFragment.message(tag: String) =
        (childFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.requireArguments()?.getString("message")

    @Test
    fun theSettingsWatchInstallSaysWhenTheWatchHasTheAppAndOpensTheStoreOnOneWithout() {
        // A node with id watch-1 reports having the app.
        watchesWithTheApp(mock(Node::class.java).also { `when`(it.id).thenReturn("watch-1") })
        val screen = startActivity().settings()
        val install = screen.findPreference<Preference>(screen.getString(R.string.settings_wearable_install_key))!!
        install.performClick()
        idle()
        assertEquals("The app is already on your watch", screen.message("SuccessMessage"))

        // Without the app, its store page is opened on the watch; no watch companion answers here.
        watchesWithTheApp()
        install.performClick()
        // The error arrives later, so up to 50 rounds of idling and 20 ms sleeps are allowed.
        repeat(50) { if (screen.message("ErrorMessage") == null) { idle(); Thread.sleep(20) } }
        assertEquals("Could not open the app's page on your watch", screen.message("ErrorMessage"))
    }

    @Test
    fun aUnitChangeOnTheSettingsScreenIsSentToTheWatch() {
        watchesWithTheApp(mock(Node::class.java).also { `when`(it.id).thenReturn("watch-1") })
        val screen = startActivity().settings()
        // Setting the value through the preference must trigger the send.
        screen.findPreference<ListPreference>(screen.getString(R.string.settings_distance_unit))!!.value = "2"
        idle()
        // The message must go to watch-1 on /wear/units, with a payload naming Mile as the
        // distance; String(it) decodes it with the default charset.
        verify(messages).sendMessage(eq("watch-1"), eq("/wear/units"), argThat<ByteArray> { String(it).contains("\"distance\":\"Mile\"") })
    }
}

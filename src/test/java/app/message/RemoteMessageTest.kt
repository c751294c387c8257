/*
 * Drives RemoteMessageHandler through remote config changes by writing straight into
 * FirebaseRemoteConfig's private activated map through reflection, then reads which fragment class
 * the started activity's intent asks for. A malformed message starts nothing, a valid
 * non-persistent one opens ImportantMessageFragment once, a higher required version code routes to
 * BaseFragment, and the message screen itself opens no further message. The process is started
 * before each test, and the after hook clears the config and tears down the activities the test
 * built.
 */
package app.message

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.importantmessage.ImportantMessageFragment
import app.update.BaseFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import com.quanoria.android.apps.base.ui.lib.android.activity.FullscreenActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoteMessageTest {
    // The stand-in's activated values, as a fetch from the backend would set them.
    @Suppress("UNCHECKED_CAST")
    private val config = FirebaseRemoteConfig::class.java.getDeclaredField("activated")
        .apply { isAccessible = true }.get(FirebaseRemoteConfig.getInstance()) as MutableMap<String, String>

    @Before
    fun startProcess() = TestProcess.start()

    /**
     * Controllers of the activities a test builds, collected so the after hook can destroy them
     * even when an assertion fails midway.
     */
    private val activities = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    @After
    fun stop() {
        // The map belongs to the shared config instance, so clearing it keeps one test's keys out
        // of the next.
        config.clear()
        // Stopped, so the process is in the background again for the next test's app start.
        activities.forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    /**
     * Reads the "fragmentClass" extra from a started intent; a null intent or a missing extra
     * gives null.
     */
    private fun shownFragment(intent: Intent?) = intent?.extras?.get("fragmentClass")

    @Test
    fun theMessageShowsWhenItsConfigSaysSoAndNotOtherwise() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { activities += it }.get()
        val handler = RemoteMessageHandler.instance
        handler.showPendingMessages()
        // "title" holds an array instead of a string, so the message is rejected and no activity
        // is started.
        config["RM_SpecialMessageConfigKey"] = "{\"id\": \"m1\", \"title\": [\"not a text\"]}"
        handler.onRemoteConfigChanged()
        assertNull(shadowOf(host).nextStartedActivity)

        config["RM_SpecialMessageConfigKey"] = "{\"id\": \"m1\", \"title\": \"Maps are back\", \"description\": \"Offline maps work again.\"," +
            " \"buttonText\": \"Read more\", \"buttonLink\": \"https://news.example/maps\", \"persistent\": false}"
        handler.onRemoteConfigChanged()
        val message = shadowOf(host).nextStartedActivity
        assertEquals(ImportantMessageFragment::class.java, shownFragment(message))
        // Not persistent: shown once.
        handler.showPendingMessages()
        assertNull(shadowOf(host).nextStartedActivity)

        // An older version than the config requires gets the update screen first.
        config["RM_RequiredAppVersionCode"] = "2"
        handler.showPendingMessages()
        assertEquals(BaseFragment::class.java, shownFragment(shadowOf(host).nextStartedActivity))

        // Opening the captured intent in a real FullscreenActivity shows the message fragment with
        // the title taken from the config.
        val screen = Robolectric.buildActivity(FullscreenActivity::class.java, message).setup().also { activities += it }.get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Maps are back", screen.findViewById<TextView>(R.id.messageTitle)!!.text.toString())
        // The message screen opens no other message over itself.
        handler.showPendingMessages()
        // Checked on the message screen's own shadow, since any new message would be started from
        // that activity rather than from host.
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}

/*
 * Checks that TextPhotoHelper.addStatusListener reports, on each destination change, whether a
 * NavController stands on one of the two loader destinations. A bare controller with a do-nothing
 * navigator builds a three-destination graph and walks it: the start, both loaders, then back to
 * the start.
 */
package textphoto

import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraphNavigator
import androidx.navigation.Navigator
import org.robolectric.RuntimeEnvironment
import com.melralor.gps.coordinates.lite.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Registered under the name "plain" so its destinations can be navigated to without fragments;
 * navigation itself keeps the Navigator defaults.
 */
@Navigator.Name("plain")
class PlainNavigator : Navigator<NavDestination>() {
    override fun createDestination() = NavDestination(this)
}

@RunWith(RobolectricTestRunner::class)
class TextPhotoHelperTest {

    @Test
    fun statusListenersHearTheLoaderDestinations() {
        val nav = NavController(RuntimeEnvironment.getApplication())
        val plain = PlainNavigator().also { nav.navigatorProvider.addNavigator(it) }
        val states = mutableListOf<Boolean>()
        // Added before the graph exists, so it also hears the start destination.
        TextPhotoHelper().addStatusListener(nav) { states += it }

        nav.graph = nav.navigatorProvider.getNavigator(NavGraphNavigator::class.java).createDestination().apply {
            listOf(R.id.nav_host_fragment, R.id.styleLoader, R.id.saveLoader)
                .forEach { addDestination(plain.createDestination().apply { id = it }) }
            setStartDestination(R.id.nav_host_fragment)
        }
        nav.navigate(R.id.styleLoader)
        nav.navigate(R.id.saveLoader)
        nav.popBackStack(R.id.nav_host_fragment, false)

        // False on the start, true on each loader, and false again after popping back.
        assertEquals(listOf(false, true, true, false), states)
    }
}

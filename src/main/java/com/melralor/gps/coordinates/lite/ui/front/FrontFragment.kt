/*
 * Hosts the front screen and wires the view to the ViewModel, routing and dialog helpers.
 * onCreateView inflates the binding and attaches a fragment-scoped FrontViewModelImpl to it.
 * onPostViewCreated then sets up listeners, a pager with one tab per location format, and
 * collectors that pass the view model's state, events, updates and tutorial signals to coroutine
 * helpers. The binding exists only between onCreateView and cleanup; requireBinding and viewModel
 * throw outside that window. Menu actions and permission collection run in the view lifecycle
 * scope, so they are cancelled when the view is destroyed.
 */
package com.melralor.gps.coordinates.lite.ui.front

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import advert.viewer.BillingManager
import androidx.viewpager2.widget.ViewPager2
import app.ui.CompassBinding
import app.ui.CompassTabsBinding
import com.google.android.material.tabs.TabLayoutMediator
import app.ui.util.setLongClickListeners
import dagger.hilt.android.AndroidEntryPoint
import frontscreen.FrontStateCoroutine
import app.front.coroutines.FrontActionHandler
import app.front.coroutines.FrontCallbacks
import app.front.coroutines.FrontClickCoroutine
import app.front.coroutines.LocationPagerAdapter
import app.front.coroutines.LocationPermissionCoroutine
import app.front.coroutines.PhotoDialogCoroutine
import app.photo.dialog.PhotoDialogLauncher
import app.front.coroutines.LocationUpdateCoroutine
import app.front.coroutines.ScreenViewModel
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import app.intent.ShareIntents
import gps.GpsEnabledHandler
import app.location.reader.LocationReaderManager
import app.location4.LocationMode
import app.navigation.BaseViewModelFragment
import app.navigation.Navigation
import app.navigation.NavigationKey
import app.navigation.OrientationMode
import app.routing.RouteNavigator
import app.permission.PermissionChecker
import app.connectivity.LocationFragment
import app.core4.CommonUtils
import app.front.coroutines.TutorialCheckCoroutine
import app.lifecycle2.SettingsStore
import app.screenshot.ScreenshotSource

@AndroidEntryPoint(BaseViewModelFragment::class)
class FrontFragment : Hilt_FrontFragment<ScreenViewModel>() {

    @Inject
    lateinit var routing: RouteNavigator
    @Inject
    lateinit var locationReader: LocationReaderManager
    @Inject
    lateinit var locationPermissionHandler: PermissionChecker
    @Inject
    lateinit var gpsEnabledHandler: GpsEnabledHandler
    @Inject
    lateinit var intentGenerator: ShareIntents
    @Inject
    lateinit var advertViewer: BillingManager
    @Inject
    lateinit var photoDialogManager: PhotoDialogLauncher
    @Inject
    lateinit var tutorial: ScreenshotSource
    @Inject
    lateinit var permissionHelper: SettingsStore

    private var binding: CompassBinding? = null

    /**
     * The view model is read through the binding, so it is available only after onCreateView
     * stores the binding and before cleanup clears it; otherwise requireNotNull throws.
     */
    override val viewModel: ScreenViewModel
        get() = requireNotNull(requireBinding().viewModel)

    fun requireBinding(): CompassBinding = requireNotNull(binding)

    /**
     * runCatching turns every failure into a failed Result instead of throwing to the caller. This
     * includes the require below and a failed dialog show.
     */
    suspend fun showGpsConnectionGuide(): Result<Unit> = runCatching {
        val dialog = childFragmentManager.findFragmentByTag("GpsConnectionGuideDialog")
        // Fails when a fragment with this tag is already present, so the guide is not stacked
        // twice. The cast also throws if that fragment is not a LocationFragment.
        require(dialog as LocationFragment? == null)

        // The flag passed to the tutorial builder is true for every format except
        // LocationMode.ALL.
        val dialogData = CommonUtils.createFrontViewTutorial(this@FrontFragment, viewModel.formatFlow.value != LocationMode.ALL)
        // getOrThrow rethrows a failed show inside runCatching, so the failure becomes this
        // function's Result.
        tutorial.showDialogSafely(this@FrontFragment, dialogData, true).getOrThrow()
    }

    fun launchCollector(callback: (Any?) -> Unit) {
        // Tied to the view lifecycle scope, so the permission flow stops when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch { LocationPermissionCoroutine(this@FrontFragment, callback).execute() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment returns the root view itself and does not add
        // it to the container.
        val binding = CompassTabsBinding(inflater.inflate(2131558482, container, false))
        // Scoped to the fragment rather than its view, so the view model outlives view recreation
        // while the binding does not.
        binding.viewModel = ViewModelProvider(this)[FrontViewModelImpl::class.java]
        // Lets data-bound expressions observe the view model only while the view lifecycle is
        // active.
        binding.lifecycleOwner = viewLifecycleOwner
        this.binding = binding
        return binding.root
    }

    override val navigation: NavigationKey =
        Navigation("FrontView", 2131689475, OrientationMode.SmallScreenPortrait)

    override fun onMenuItemSelected(actionId: Int) {
        viewLifecycleOwner.lifecycleScope.launch { FrontClickCoroutine(this@FrontFragment, actionId).execute() }
    }

    override fun cleanup() {
        // Dropping the binding releases the destroyed view; any later requireBinding call throws.
        binding = null
    }

    override fun onPostViewCreated(savedInstanceState: Bundle?) {
        requireBinding().let { binding ->
            setLongClickListeners(
                listOf(binding.titleText, binding.statusText, binding.valueText, binding.subtitleText),
                false
            )
            binding.menuButton.setOnClickListener(this@FrontFragment)
            binding.fab.setOnClickListener(this@FrontFragment)
            binding.compassView.setOnClickListener(this@FrontFragment)
            // The adapter receives the displayed location's coordinates. These are null when there
            // is neither a chosen nor a live location.
            binding.pager.adapter =
                LocationPagerAdapter(
                    this@FrontFragment,
                    viewModel.locationFlow.value?.coordinate?.latLng
                )
            // Tab i is labelled with LocationMode.fromPosition(i).label(), and attach() keeps the
            // tabs and pages in step.
            TabLayoutMediator(
                binding.tabLayout,
                binding.pager
            ) { tab, position -> tab.text = LocationMode.fromPosition(position).label() }.attach()
            // Page shown first for the selected coordinate format
            val position = when (viewModel.formatFlow.value.ordinal) {
                // Ordinals 1 to 5 map to the same page index. Ordinal 0 and any ordinal above 5
                // map to page 0; for example, ordinal 3 opens the fourth tab.
                1 -> 1
                2 -> 2
                3 -> 3
                4 -> 4
                5 -> 5
                else -> 0
            }
            val handler = FrontActionHandler(this@FrontFragment, 0)
            // A mutable flag captured by the callback. It starts true so that exactly one
            // selection is skipped.
            val firstPage = Ref.BooleanRef()
            firstPage.element = true
            binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // The first selection is the page set below, not a choice of the user.
                    if (firstPage.element) firstPage.element = false
                    else handler(position)
                }
            })
            // smoothScroll is false, so the pager jumps directly to the format's page without
            // animating through the pages in between.
            binding.pager.setCurrentItem(position, false)
            routing.onPickerResult(FrontCallbacks(this@FrontFragment, 0))
            // Each emitted service state is handed to a new FrontStateCoroutine.
            collectFlow(viewModel.stateFlow) { FrontStateCoroutine(this).execute(it) }
            routing.onActionResult(FrontCallbacks(this@FrontFragment, 1))
            routing.setDismissHandler(FrontActionHandler(this@FrontFragment, 1))
            // Each draw result emitted on eventFlow goes to a new PhotoDialogCoroutine.
            collectFlow(viewModel.eventFlow) { PhotoDialogCoroutine(this).execute(it) }
            photoDialogManager.registerResultListeners(
                receiver = FrontActionHandler(this@FrontFragment, 2),
                event = FrontCallbacks(this@FrontFragment, 2)
            )
            // Each location update is handled by a new LocationUpdateCoroutine.
            collectFlow(viewModel.updateEvents) { LocationUpdateCoroutine(this).execute(it) }
            // Tutorial events carry no value; each one only starts a TutorialCheckCoroutine.
            collectFlow(viewModel.tutorialEvents) { TutorialCheckCoroutine(this).execute() }
        }
    }
    
}

package com.melralor.gps.coordinates.lite.ui.front

import adjobs.AdJobHelper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import advert.viewer.BillingManager
import bindings.FragmentFrontBinding
import com.google.android.material.tabs.TabLayoutMediator
import common.setLongClickListeners
import core.buildFrontViewTutorial
import dagger.hilt.android.AndroidEntryPoint
import app.connectivity.LocationFragment
import app.front.coroutines.FrontActionHandler
import app.front.coroutines.FrontCallbacks
import app.front.coroutines.FrontClickCoroutine
import frontscreen.FrontStateCoroutine
import app.front.coroutines.HiltFragmentBase
import app.front.coroutines.LocationPagerAdapter
import app.front.coroutines.LocationPermissionCoroutine
import app.front.coroutines.LocationUpdateCoroutine
import app.front.coroutines.PhotoDialogCoroutine
import app.front.coroutines.ScreenViewModel
import app.front.coroutines.TutorialCheckCoroutine
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import app.location.reader.LocationReaderManager
import app.location4.LocationMode
import maps.MapHelper
import misc.TabConfigurator
import app.navigation.Navigation
import app.navigation.NavigationKey
import app.navigation.OrientationMode
import pager.PageChangeCallback
import app.photo.dialog.PhotoDialogLauncher
import app.routing.RouteNavigator
import app.lifecycle2.SettingsStore
import app.intent.ShareIntents
import app.screenshot.ScreenshotSource

@AndroidEntryPoint
class FrontFragment : HiltFragmentBase<ScreenViewModel>() {

    @Inject
    lateinit var mapHelper: MapHelper
    @Inject
    lateinit var imageLoader: AdJobHelper
    @Inject
    lateinit var photoDialogManager: PhotoDialogLauncher
    @Inject
    lateinit var locationProvider: ShareIntents
    @Inject
    lateinit var routing: RouteNavigator
    @Inject
    lateinit var locationReader: LocationReaderManager
    @Inject
    lateinit var timeFormatter: BillingManager
    @Inject
    lateinit var tutorial: ScreenshotSource
    @Inject
    lateinit var permissionHelper: SettingsStore
    
    /**
     * Set in onCreateView and cleared in cleanup. requireBinding and the viewModel getter throw
     * outside that window.
     */
    private var binding: FragmentFrontBinding? = null

    override val viewModel: ScreenViewModel
        get() = requireNotNull(requireBinding().viewModel)

    fun requireBinding(): FragmentFrontBinding = requireNotNull(binding)

    /**
     * Every failure is returned in the Result instead of thrown. That includes an already shown
     * dialog under this tag, and a fragment under the tag that is not a LocationFragment.
     */
    suspend fun showGpsConnectionGuide(): Result<Unit> = runCatching {
        val dialog = v().findFragmentByTag("GpsConnectionGuideDialog")
        require(dialog as LocationFragment? == null)

        // The flag is true for every format except ALL.
        val dialogData = buildFrontViewTutorial(this@FrontFragment, viewModel.formatFlow.value != LocationMode.ALL)
        tutorial.showDialogSafely(this@FrontFragment, dialogData, true).getOrThrow()
    }

    fun launchCollector(callback: (Any?) -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch(block = LocationPermissionCoroutine(this, callback))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DataBindingUtil.inflate<FragmentFrontBinding>(inflater, 2131558482, container, false)
        // The view model lives only in the binding, so it must be set before anything reads
        // viewModel.
        binding.viewModel = ViewModelProvider(this)[FrontViewModelImpl::class]
        binding.lifecycleOwner = viewLifecycleOwner
        // Stored only after setup, so the binding is never seen half configured.
        this.binding = binding
        return binding.root
    }

    override fun getNavigation(): NavigationKey =
        Navigation("FrontView", 2131689475, OrientationMode.SmallScreenPortrait)

    override fun onMenuItemSelected(actionId: Int) {
        viewLifecycleOwner.lifecycleScope.launch(block = FrontClickCoroutine(this, actionId))
    }

    override fun cleanup() {
        binding = null
    }

    override fun onPostViewCreated(savedInstanceState: Bundle?) {
        requireBinding().let { binding ->
            setLongClickListeners(
                this,
                listOf(binding.titleText, binding.accuracyText, binding.altitudeText, binding.timeText),
                false
            )
            binding.shareButton.setOnClickListener(this@FrontFragment)
            binding.saveButton.setOnClickListener(this@FrontFragment)
            binding.mapButton.setOnClickListener(this@FrontFragment)
            // The adapter gets the coordinate known at this moment, or null when no location is
            // loaded yet.
            binding.pager.adapter =
                LocationPagerAdapter(
                    this@FrontFragment,
                    viewModel.locationFlow.value?.coordinate?.latLng
                )
            // attach needs the pager adapter, so the adapter must be set before this.
            TabLayoutMediator(
                binding.tabs,
                binding.pager,
                TabConfigurator(17)
            ).attach()
            // Page shown first for the selected coordinate format
            val position = when (viewModel.formatFlow.value.ordinal) {
                // Ordinals 1 to 5 open the page with the same index. Ordinal 0 and any ordinal
                // above 5 open page 0; for example, ordinal 6 gives 0.
                1 -> 1
                2 -> 2
                3 -> 3
                4 -> 4
                5 -> 5
                else -> 0
            }
            val handler = FrontActionHandler(this, 0)
            // A shared Ref, so the callback and this code see one mutable flag, starting as true.
            val firstPage = Ref.BooleanRef()
            firstPage.element = true
            // Registered before setCurrentItem so the initial jump also reaches the callback while
            // firstPage is still true.
            binding.pager.registerOnPageChangeCallback(
                PageChangeCallback(firstPage, handler, 1)
            )
            // Jumps straight to the page without the smooth-scroll animation.
            binding.pager.setCurrentItem(position, false)
            // The routing handlers are set again on every view creation, so they refer to the
            // current fragment.
            routing.setResultHandler(FrontCallbacks(this, 0))
            collectFlow(viewModel.stateFlow, FrontStateCoroutine(this))
            routing.setSelectionHandler(FrontCallbacks(this, 1))
            routing.setDismissHandler(FrontActionHandler(this, 1))
            collectFlow(viewModel.eventFlow, PhotoDialogCoroutine(this))
            photoDialogManager.registerResultListeners(
                receiver = FrontActionHandler(this, 2),
                event = FrontCallbacks(this, 2)
            )
            collectFlow(viewModel.updateEvents, LocationUpdateCoroutine(this))
            collectFlow(viewModel.tutorialEvents, TutorialCheckCoroutine(this))
        }
    }
    
}

package com.quanoria.android.apps.gps.compass.lib.android.ui.compass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import app.analytics.Analytics
import app.compass.CompassViewModel
import app.compass.CompassViewModelImpl
import app.compass.calibration.CalibrateCompassDialog
import app.format.MeasureBuffer
import app.navigation.BaseViewModelFragment
import app.navigation.Navigation
import app.navigation.NavigationKey
import app.navigation.OrientationMode
import com.quanoria.android.apps.gps.compass.lib.android.R
import compass.FragmentCompassBinding

/**
 * Fragment displaying compass view
 */
class CompassFragment : BaseViewModelFragment<CompassViewModel>()  {

    /**
     * Holds a value only between onCreateView and onDestroyBinding, so the fragment never keeps
     * the view hierarchy after its view is destroyed.
     */
    private var binding: FragmentCompassBinding? = null
    private val measureBuffer = MeasureBuffer(4)

    /**
     * Read through the binding, so this throws if used before onCreateView or after
     * onDestroyBinding.
     */
    override val viewModel: CompassViewModel
        get() = requireNotNull(requireBinding().viewModel)

    override val navigation: NavigationKey
        get() = Navigation(
            "CompassView",
            2131689473,
            OrientationMode.Portrait,
        )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCompassBinding.inflate(inflater, container, false).also {
            // The view model is set on the binding before the root is returned, so the viewModel
            // getter works once the view exists.
            it.viewModel = ViewModelProvider(this)[CompassViewModelImpl::class.java]
            it.lifecycleOwner = viewLifecycleOwner
        }

        return requireBinding().root
    }

    override fun onDestroyBinding() {
        binding = null
    }

    override fun onPostViewCreated(savedInstanceState: Bundle?) {
       // Both flows only trigger a full rebind; the binding reads the current values from the view
       // model.
       collectFlow(viewModel.lastLocationUpdate) { requireBinding().invalidateAll() }
       collectFlow(viewModel.currentLocationFlow) { requireBinding().invalidateAll() }
    }

    private fun requireBinding() = requireNotNull(binding)

    override fun onMenuItemSelected(itemId: Int) {
        if (itemId == R.id.action_calibrate) {
            Analytics.logEvent("CalibrateCompassClick")
            val args = bundleOf()
            // Skipped when the fragment is detached, because childFragmentManager is unavailable
            // then.
            if (isAdded) {
                val manager = childFragmentManager
                // Falls back to the fragment itself when its view is not available
                val owner = runCatching<LifecycleOwner> { viewLifecycleOwner }.getOrElse { this }
                // Reusing a dialog already registered under this tag keeps repeated clicks from
                // stacking a second instance.
                val existing = manager.findFragmentByTag("CalibrateCompassDialog") as CalibrateCompassDialog?
                if (existing != null) {
                    existing.show(manager, owner, "CalibrateCompassDialog")
                } else {
                    CalibrateCompassDialog::class.java.getDeclaredConstructor().newInstance().apply {
                        arguments = args
                        show(manager, owner, "CalibrateCompassDialog")
                    }
                }
            }
        }
    }
}

package app.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.navigation.BaseViewModelFragment
import app.navigation.NavigationKey
import app.data.PreviewImage
import explorer.PeFragmentPreviewSubBinding
import app.image.loadInto
import kotlin.math.abs
import kotlinx.coroutines.launch

/** Fragment for displaying the actual preview image. */
class PreviewPageFragment : BaseViewModelFragment<EventAccumulator>() {

    /** Reference to the data binding generated class. */
    private var binding: PeFragmentPreviewSubBinding? = null

    /** View model shared with the parent fragment, holding the zoom state. */
    private val previewViewModel: PreviewViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = PeFragmentPreviewSubBinding.inflate(inflater, container, false).apply {
            // The view model lives on the binding so layout expressions can reach it; viewModel
            // reads it back from there, so it only works between onCreateView and cleanup.
            vm = ViewModelProvider(this@PreviewPageFragment)[PreviewViewModel2::class.java] as EventAccumulator
            lifecycleOwner = viewLifecycleOwner
        }
        return requireBinding().root
    }

    /** Update the zoom state on every resume. */
    override fun onResume() {
        super.onResume()
        // The scale can change while the fragment is paused, so the shared state is refreshed here
        // as well as from the scale listener.
        updateZoomState()
    }

    override val navigation get() = NavigationKey

    override fun onMenuItemSelected(resourceId: Int) {
        // Bound to the view lifecycle, so this coroutine is cancelled if the view is destroyed
        // before it runs: the reload button loads the photo again.
        viewLifecycleOwner.lifecycleScope.launch {
            AdClickCoroutine(resourceId, this@PreviewPageFragment).run()
        }
    }

    override val viewModel: EventAccumulator get() = requireNotNull(requireBinding().vm)

    override fun cleanup() {
        binding = null
    }

    /** Set up observers for the [viewModel] state and the view listeners. */
    override fun onPostViewCreated(savedInstanceState: Bundle?) {
        collectFlow(viewModel.previewState) { UiStateCollector(it, this).run() }

        requireBinding().reloadButton.setOnClickListener(this)
        requireBinding().image.setOnScaleChangeListener { _, _, _ -> updateZoomState() }
    }

    private fun requireBinding(): PeFragmentPreviewSubBinding = requireNotNull(binding)

    /** Clears the image and loads [image] into it, showing the reload button on failure. */
    suspend fun loadImage(image: PreviewImage) {
        // Clearing first keeps the old image off screen during loading and hides a reload button
        // left over from an earlier failure.
        requireBinding().image.setImageDrawable(null)
        requireBinding().reloadButton.visibility = View.GONE
        val result = image.loadInto(requireBinding().image)
        if (result.exceptionOrNull() != null) {
            requireBinding().reloadButton.visibility = View.VISIBLE
        }
    }

    /** Update the [PreviewViewModel.isZoomed] state; it is true while the image is at its default scale. */
    private fun updateZoomState() {
        // onResume or the scale listener can run after cleanup cleared the binding; nothing is
        // updated then.
        binding ?: return
        // The 0.005 tolerance absorbs float error: a scale of 1.004 counts as default, 1.006 does
        // not.
        previewViewModel.isZoomed.value = abs(requireBinding().image.scale - 1f) < 0.005f
    }
}

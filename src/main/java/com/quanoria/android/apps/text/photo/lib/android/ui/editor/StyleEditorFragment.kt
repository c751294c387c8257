/*
 * Hosts a text style editor: it inflates a data-bound layout, loads the view model's styles and
 * texts into a drawable view, and turns user actions into tool panels and dialogs. Control comes
 * from the button and slider listeners and from changes to the view model's selected tool index.
 * updateToolVisibility turns that index into shown and hidden controls, a configured slider, or a
 * font or color dialog. Dialog results come back through listeners registered under the same tags
 * the dialogs are shown with. The binding exists only between onCreateView and cleanup, and
 * onPostViewCreated needs it to be set.
 */
package com.quanoria.android.apps.text.photo.lib.android.ui.editor

import app.routing.BundleActionDispatcher
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.core.view.doOnLayout
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.photo.dialog.BundleArgsCallback
import com.quanoria.android.apps.text.photo.lib.android.ui.drawable.DrawableViewImpl
import databinding.StyleEditorBinding
import camera.CameraController
import dialogs.LocationUtils
import kotlinx.coroutines.launch
import java.io.File
import app.ui.util.MiscHelpers
import app.navigation.BaseViewModelFragment
import app.navigation.Navigation
import app.navigation.NavigationKey
import app.permission.PermissionRequestController
import pickers.ColorPickerDialogFragment
import pickers.FontDialogFragment
import app.core3.SharedHolder
import app.ui.util.DialogHelper
import app.screenshot.ScreenshotRepository
import app.screenshot.ScreenshotSource
import app.preview.ProviderSwitch
import app.session.data.TaggedDelegate
import app.dialogs.SliderListener
import results.ResultCallback
import app.styleeditor.BaseViewModel
import app.styleeditor.StyleEditorActionHandler
import app.styleeditor.StyleEditorCallback
import app.styleeditor.StyleEditorClickListener
import app.styleeditor.StyleEditorViewModel
import app.styleeditor.styleEditorLoad
import app.styleeditor.styleEditorPermission
import app.support.CursorUtils
import app.tutorial.TutorialFactory

class StyleEditorFragment :
    BaseViewModelFragment<BaseViewModel>() {
    lateinit var navController: PermissionRequestController

    lateinit var previewContainerHandler: SharedHolder

    /**
     * Nullable backing field for binding; it is set in onCreateView and cleared in cleanup, so it
     * is non-null only while the view exists.
     */
    var _binding: StyleEditorBinding? = null

    val dialogHelper = CameraController(this)

    val tutorialFlags: ScreenshotSource = ScreenshotRepository()

    override val navigation: NavigationKey
        get() = Navigation("StyleEditorView")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment framework adds the returned view to the
        // container itself.
        val binding = StyleEditorBinding.inflate(inflater, container, false)
        binding.viewModel = TaggedDelegate(this).getViewModel(StyleEditorViewModel::class) as BaseViewModel
        // Data-bound expressions follow the view lifecycle, so their observers stop when the view
        // is destroyed rather than when the fragment is.
        binding.lifecycleOwner = viewLifecycleOwner
        _binding = binding
        return this.binding.root
    }

    // Shows the style editor tutorial; any failure is returned instead of thrown.
    suspend fun showTutorial(): Result<Unit> = runCatching {
        // A null tutorial becomes an IllegalArgumentException here, and getOrThrow rethrows any
        // failure from the show call, so both end up in the returned Result instead of escaping.
        val dialogRequest = requireNotNull(TutorialFactory(0).createTutorial(this))
        tutorialFlags.showDialogSafely(this, dialogRequest, false).getOrThrow()
    }

    override fun onResume() {
        super.onResume()
        dialogHelper.resume()
        if (tutorialFlags.isNewPrompt("StyleEditorTutorial")) {
            // The load runs in the view lifecycle scope, so it is cancelled if the view is
            // destroyed before it finishes.
            viewLifecycleOwner.lifecycleScope.launch { styleEditorLoad(this@StyleEditorFragment) }
        }
    }

    override fun cleanup() {
        _binding = null
    }

    override fun onPostViewCreated(savedInstanceState: Bundle?) {
        // The controller must exist before SharedHolder is built, because it is passed in as its
        // first argument.
        navController = CursorUtils.createController(this)
        previewContainerHandler = SharedHolder(
            navController,
            binding.cameraPreviewContainer,
            null,
            dialogHelper
        )

        drawableView.setOnTextSelectionChangeListener { ProviderSwitch(10, this)() }
        // associateBy builds a key-to-text map; if two entries share a key, the later one wins.
        drawableView.setTexts(
            viewModel.stylesFlow.value,
            viewModel.drawableTextState.value.associateBy({ it.key }, { it.text })
        )

        binding.back.setOnClickListener(StyleEditorClickListener(this, 0))

        // Saved or deleted: the editor closes.
        collectFlow(viewModel.drawableTextsFlow) { CursorUtils.findNavControllerOrNull(this)?.navigateUp() }

        // Every change of the selected tool index rebuilds the tool panel from scratch.
        collectFlow(viewModel.selectedIndexState) { updateToolVisibility() }

        binding.transform.setOnClickListener(StyleEditorClickListener(this, 1))
        binding.color.setOnClickListener(StyleEditorClickListener(this, 2))
        binding.addText.setOnClickListener(StyleEditorClickListener(this, 3))
        binding.font.setOnClickListener(StyleEditorClickListener(this, 4))
        binding.add.setOnClickListener(StyleEditorClickListener(this, 5))
        binding.doneSliderButton.setOnClickListener(StyleEditorClickListener(this, 6))
        binding.delete.setOnClickListener(StyleEditorClickListener(this, 8))
        binding.bold.setOnClickListener(StyleEditorClickListener(this, 9))
        binding.italic.setOnClickListener(StyleEditorClickListener(this, 7))
        binding.checkSlider.setOnClickListener(StyleEditorClickListener(this, 10))
        binding.closeSlider.setOnClickListener(StyleEditorClickListener(this, 11))
        binding.closeTextAddition.setOnClickListener(StyleEditorClickListener(this, 12))
        binding.toolSlider.addOnChangeListener(SliderListener(1, this))

        // These tags match the ones used when the dialogs are shown: "ColorPickerDialog" and
        // "FontDialog" in updateToolVisibility, and "UnsavedStylesChangesDialog" in
        // handleBackPress.
        DialogHelper.registerBundleResultListener(
            this,
            "ColorPickerDialog",
            BundleArgsCallback(BundleActionDispatcher(12, StyleEditorCallback(this, 2)))
        )
        DialogHelper.registerBundleResultListener(
            this,
            "FontDialog",
            BundleArgsCallback(BundleActionDispatcher(14, StyleEditorCallback(this, 1)))
        )
        DialogHelper.registerBundleResultListener(
            this,
            "StaticTextDialog",
            // The typed text, trimmed, or null when blank; a cancelled dialog adds nothing.
            BundleArgsCallback(ResultCallback(StyleEditorActionHandler(this, 2), 10))
        )
        DialogHelper.registerBundleResultListener(
            this,
            "DynamicTextsDialog",
            BundleArgsCallback(BundleActionDispatcher(13, StyleEditorCallback(this, 3)))
        )
        DialogHelper.registerBundleResultListener(
            this,
            "UnsavedStylesChangesDialog",
            BundleArgsCallback(StyleEditorActionHandler(this, 0))
        )
        DialogHelper.registerBundleResultListener(
            this,
            "DeleteStyleDialog",
            BundleArgsCallback(StyleEditorActionHandler(this, 1))
        )
        // The permission flow waits for the root container's first layout and runs only on a fresh
        // start; after recreation savedInstanceState is non-null and it is skipped.
        binding.rootContainer.doOnLayout {
            if (savedInstanceState == null) {
                viewLifecycleOwner.lifecycleScope.launch { styleEditorPermission(this@StyleEditorFragment) }
            }
        }

        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed and a
        // new one is added with the next view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressed = StyleEditorCallback(this, 0)
        )
        // requireArguments throws if the fragment has no arguments; the as? cast yields null when
        // "selectedFile" is absent or is not a File.
        previewContainerHandler.showImageFile(requireArguments().get("selectedFile") as? File)
    }

    val drawableView: DrawableViewImpl
        get() = binding.drawableView

    /**
     * Throws IllegalArgumentException if read before onCreateView or after cleanup.
     */
    val binding: StyleEditorBinding
        get() = requireNotNull(_binding)

    /**
     * Relies on onCreateView having set binding.viewModel.
     */
    override val viewModel: BaseViewModel
        get() = requireNotNull(binding.viewModel)

    /**
     * Undoes one level per back press, in this order: an open tool, then the text selection, then
     * unsaved changes, which ask for confirmation. Only when none of these apply does the press
     * leave the screen.
     */
    fun handleBackPress(
        e: OnBackPressedCallback?
    ) {
        when {
            viewModel.selectedIndexState.value != null ->
                viewModel.setSelectedIndex(null)

            drawableView.selectedTexts.isNotEmpty() -> {
                drawableView.selectedTexts.clear()
                drawableView.notifySelectionChanged()
                drawableView.refreshTexts()
            }

            // The dialog's answer comes back through the "UnsavedStylesChangesDialog" listener
            // registered in onPostViewCreated.
            drawableView.hasChanges ->
                LocationUtils.showDialog(
                    196,
                    null,
                    "UnsavedStylesChangesDialog",
                    null,
                    MiscHelpers.getStringFromFragment(2132017521, this),
                    MiscHelpers.getStringFromFragment(2132018478, this),
                    MiscHelpers.getStringFromFragment(2132018474, this),
                    this
                )

            else -> {
                // The callback is disabled before dispatching again; while it is enabled, the
                // dispatcher would route the press straight back here instead of to the next
                // handler.
                e?.isEnabled = false
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }
    }


    /**
     * Starts from a blank state by hiding all three groups and restoring the tool container's
     * wrap-content height. It then shows only what the current selection and tool index call for.
     * With no selected text, only the buttons group is shown, whatever the index.
     */
    fun updateToolVisibility() {

        val buttons = listOf(
            binding.back,
            binding.transform,
            binding.closeTextAddition,
            binding.checkSlider,
            binding.closeSlider,
            binding.bold,
            binding.italic
        )
        val addresses = listOf(
            binding.color,
            binding.add,
            binding.delete,
            binding.addText,
            binding.font
        )

        val sliders = listOf<View>(
            binding.doneSliderButton,
            binding.toolSlider,
            binding.toolSliderContainer
        )

        buttons.forEach { it.visibility = View.GONE }
        addresses.forEach { it.visibility = View.GONE }
        sliders.forEach { it.visibility = View.GONE }
        // The tools take their own room at the bottom; the column stands the full height only while the slider shows.
        binding.toolContainer.updateLayoutParams { height = ViewGroup.LayoutParams.WRAP_CONTENT }

        if (drawableView.selectedTexts.isEmpty()) {
            buttons.forEach { it.visibility = View.VISIBLE }
            return
        }

        // Only the first selected text drives the slider values and the color dialog, even when
        // several texts are selected.
        val selectedText = drawableView.selectedTexts.first()

        val context = context
        // A detached fragment has no context, so it falls back to vertical metrics, the same as
        // portrait.
        val e0 = if (context != null &&
            context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            selectedText.horizontalMetrics
        } else {
            selectedText.verticalMetrics
        }

        // Index 2 shows a rotation slider and 0 a size slider. Any other value, null included,
        // shows the addresses group, and 1 or 3 also opens the font or color dialog.
        when (viewModel.selectedIndexState.value) {
            2 -> {
                sliders.forEach { it.visibility = View.VISIBLE }
                binding.toolContainer.updateLayoutParams { height = ViewGroup.LayoutParams.MATCH_PARENT }

                binding.toolSlider.valueFrom = -180f
                binding.toolSlider.valueTo = 180f
                // Rotation is scaled by 180 to fit the slider's -180..180 range; a rotation of 0.5
                // gives 90f.
                val degrees = (e0.rotation * 180).toFloat()
                binding.toolSlider.value = degrees

                // The nested doOnLayout calls wait until all three views have been measured, so
                // the heights and widths read below are real values rather than zero.
                binding.toolContainer.doOnLayout { toolContainer ->
                    binding.toolSliderContainer?.doOnLayout { sliderContainer ->
                        binding.doneSliderButton.doOnLayout { doneSliderButton ->
                            // The rotated slider fills the tool container height left above the done button
                            val topMargin =
                                (sliderContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                            // For example, a 1000 px container, a 16 px top margin and a 120 px
                            // done button give 1000 - 48 - 120 = 832 px.
                            val newHeight = toolContainer.height - topMargin * 3 - doneSliderButton.height
                            val newWidth = sliderContainer.width
                            sliderContainer.updateLayoutParams {
                                height = newHeight
                                width = newWidth
                            }
                            // Width and height are swapped relative to the slider container, so
                            // the slider's length is the 832 px computed height once it stands on
                            // its side.
                            binding.toolSlider.updateLayoutParams {
                                height = newWidth
                                width = newHeight
                            }
                        }
                    }
                }

            }

            0 -> {

                sliders.forEach { it.visibility = View.VISIBLE }
                binding.toolContainer.updateLayoutParams { height = ViewGroup.LayoutParams.MATCH_PARENT }


                binding.toolSlider.valueFrom = 0f
                binding.toolSlider.valueTo = 100f
                // Text size is scaled by 100 onto the 0..100 range, so a text size of 0.35 gives
                // 35f.
                val float = (e0.textSize * 100).toFloat()
                binding.toolSlider.value = float
            }

            else -> {
                addresses.forEach { it.visibility = View.VISIBLE }

                when (viewModel.selectedIndexState.value) {
                    1 -> {

                        val bundle = bundleOf()
                        // childFragmentManager throws when the fragment is not attached, so
                        // nothing is shown in that case.
                        if (this.isAdded) {
                            val fm = childFragmentManager
                            val selectedTag = "FontDialog"

                            // viewLifecycleOwner throws when no view exists; in that case the
                            // fragment itself is used as the owner.
                            val parent = runCatching<LifecycleOwner> { viewLifecycleOwner }
                                .getOrDefault(this)


                            // Looking up by tag reuses a dialog already held by the manager
                            // instead of adding a second one with the same tag.
                            val fragment = fm.findFragmentByTag(selectedTag) as FontDialogFragment?
                            if (fragment != null) {
                                fragment.show(fm, parent, selectedTag)
                            } else {
                                FontDialogFragment::class.java.getDeclaredConstructor().newInstance().apply {
                                    arguments = bundle
                                    show(fm, parent, selectedTag)
                                }
                            }
                        }


                    }

                    3 -> {

                        val color = selectedText.color
                        // The selected text's current color is passed to the picker under the
                        // "color" key.
                        val bundle = bundleOf("color" to color)
                        if (this.isAdded) {
                            val fm = childFragmentManager
                            val selectedTag = "ColorPickerDialog"

                            val parent = runCatching<LifecycleOwner> { viewLifecycleOwner }
                                .getOrDefault(this)


                            val fragment = fm.findFragmentByTag(selectedTag) as ColorPickerDialogFragment?
                            if (fragment != null) {
                                fragment.show(fm, parent, selectedTag)
                            } else {
                                ColorPickerDialogFragment::class.java.getDeclaredConstructor().newInstance().apply {
                                    arguments = bundle
                                    show(fm, parent, selectedTag)
                                }
                            }
                        }



                    }
                }
            }
        }

    }

}

/*
 * Runs a style preview screen: a pager of styles over a camera or image preview, with buttons for
 * gallery, flash, timer, camera mode and close. onCreateView inflates the binding and attaches a
 * CameraViewModel. onPostViewCreated then builds the preview holder, collects three view-model
 * flows, wires every button and ends with refreshPreview. The fragment arguments hold the current
 * "selectedFile". A captured file is either stored there and shown, or posted with the current
 * style as a fragment result, while a chosen style leads to the editor. The binding is null
 * outside onCreateView…cleanup, so binding and viewModel reads only work in that window.
 */
package com.quanoria.android.apps.text.photo.lib.android.ui.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.files.FileStorage
import app.geofence.suspendRunCatching
import app.navigation.BaseViewModelFragment
import app.navigation.Navigation
import app.photo.dialog.BundleArgsCallback
import app.preview.FileSource
import camera.CameraController
import capture.FragmentBridge
import app.core3.SharedHolder
import app.screenshot.ScreenshotSource
import app.ui.recommendations.ActionDispatcher
import app.ui.util.DialogHelper
import com.melralor.gps.coordinates.lite.R
import dagger.hilt.android.AndroidEntryPoint
import databinding.StylePreviewBinding
import drawable.DrawableStyle
import extensions.cursor
import extensions.navController
import java.io.File
import kotlinx.coroutines.launch
import pager.PagerChangeListener
import app.permission.PermissionRequestController
import results.ResultCallback
import app.screenshot.ScreenshotRepository
import app.camera.CameraViewModel
import stylepreview.ClickId
import stylepreview.EventCollector
import stylepreview.ItemsCollector
import stylepreview.MessageCollector
import app.camera.StylePreviewClickListener
import app.camera.StylePreviewRefreshAction
import app.camera.stylePreviewLifecycleCoroutine
import stylepreview.StylePreviewRefreshCoroutine
import app.tutorial.TutorialFactory
import javax.inject.Inject

@AndroidEntryPoint(BaseViewModelFragment::class)
class StylePreviewFragment : Hilt_StylePreviewFragment<CameraViewModel>() {

    /**
     * A null tutorial makes requireNotNull throw, and a failed dialog Result is rethrown by
     * getOrThrow. Both happen inside the suspendRunCatching block, whose Result is returned.
     */
    suspend fun awaitPreviewStyle(): Result<Unit> = suspendRunCatching {
        val requestData = requireNotNull(TutorialFactory.STYLE_PREVIEW.createTutorial(this))
        styleProcessor.showDialogSafely(this, requestData, false).getOrThrow()
    }

    override val navigation = Navigation("StylePreviewView")

    /** Copies a taken or picked photo into the app's folder. */
    @Inject
    lateinit var fileStorage: FileStorage

    /**
     * The bridge shares this controller. Its fragment reference is set again in onPostViewCreated
     * and cleared in cleanup.
     */
    internal val cameraController = CameraController(this)
    internal val fragmentBridge = FragmentBridge(fragment = this, cameraController)

    val styleProcessor: ScreenshotSource = ScreenshotRepository()

    /**
     * Non-null only from onCreateView until cleanup. getBinding throws IllegalArgumentException
     * outside that window.
     */
    private var binding: StylePreviewBinding? = null

    fun getBinding(): StylePreviewBinding {
        return requireNotNull(binding)
    }

    /**
     * Read through the binding, so it fails in the same cases as getBinding.
     */
    override val viewModel: CameraViewModel get() = requireNotNull(getBinding().viewModel)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = StylePreviewBinding.inflate(inflater, container, false).apply {
            // Scoped to this fragment, so each new view gets the same CameraViewModel instance.
            viewModel = ViewModelProvider(this@StylePreviewFragment)[CameraViewModel::class.java]
            // Lets the binding observe LiveData only while the view lifecycle is active.
            lifecycleOwner = viewLifecycleOwner
        }
        return getBinding().root
    }

    override fun onPause() {
        super.onPause()
        // Keeps the pager position in the view model across pauses.
        viewModel.setCurrentItemPosition(getBinding().stylePager.currentItem)
    }

    override fun onResume() {
        super.onResume()
        cameraController.resume()
    }

    override fun cleanup() {
        fragmentBridge.fragment = null
        binding = null
    }

    override fun onPostViewCreated(savedInstanceState: Bundle?) {
        fragmentBridge.fragment = this@StylePreviewFragment

        getBinding().apply {
            // Both views now hold one Drawable object. Alpha 100 on the 0–255 scale is about 39%
            // opacity, and it is applied to that shared object twice.
            previewBackground.background = cameraFrame.background
            previewBackground.background.alpha = 100
            cameraFrame.background.alpha = 100
            galleryButton.background.alpha = 100
            flashButton.background.alpha = 100
            changeCameraModeButton.background.alpha = 100
            timerButton.background.alpha = 100
        }

        // Both lateinit properties are first assigned here. refreshPreview at the end depends on
        // previewContainerHandler being set.
        hostActivity = cursor()
        previewContainerHandler = SharedHolder(
            hostActivity = hostActivity,
            container = getBinding().cameraPreviewContainer,
            imagePreviewView = getBinding().cameraPreview,
            cameraController = cameraController,
        )

        collectFlow(viewModel.itemsState, ItemsCollector(this))

        getBinding().stylePager.registerOnPageChangeCallback(PagerChangeListener(this))

        getBinding().changeCameraModeButton.setOnClickListener(
            StylePreviewClickListener(
                this,
                ClickId.ChangeCameraMode
            )
        )
        collectFlow(viewModel.selectionFlow, MessageCollector(this))
        getBinding().cameraFrame.setOnClickListener(
            StylePreviewClickListener(
                this,
                ClickId.CameraFrame
            )
        )
        getBinding().galleryButton.setOnClickListener(
            StylePreviewClickListener(
                this,
                ClickId.ChoosePhoto
            )
        )
        getBinding().flashButton.setOnClickListener(
            StylePreviewClickListener(
                this,
                ClickId.FlashMode
            )
        )

        getBinding().timerButton.setOnClickListener(
            StylePreviewClickListener(
                this,
                ClickId.TimerMode
            )
        )
        collectFlow(viewModel.eventFlow, EventCollector(this))

        // Runs only on a fresh creation, not after state restore. It is cancelled when the view is
        // destroyed.
        if (savedInstanceState == null) {
            val refreshAction = StylePreviewRefreshAction(this)
            viewLifecycleOwner.lifecycleScope.launch(
                block = StylePreviewRefreshCoroutine(this, refreshAction)
            )
        }
        getBinding().closeButton.setOnClickListener(StylePreviewClickListener(this, ClickId.Close))
        getBinding().changeCameraModeIcon.setOnClickListener(
            StylePreviewClickListener(
                this,
                ClickId.ChangeCameraModeIcon
            )
        )
        // Listen for the result of the style name dialog
        DialogHelper.registerBundleResultListener(
            this,
            "PhotoStyleNameDialog",
            BundleArgsCallback(ResultCallback(ActionDispatcher(7, this), 10))
        )
        refreshPreview()
    }

    fun refreshPreview() {
        // A missing key or a non-File value passes null to showImageFile.
        previewContainerHandler.showImageFile(
            requireArguments().get("selectedFile") as? File
        )
        // Switching the camera mode is not offered while in take-photo mode
        if (previewContainerHandler.tertiary is FileSource) {
            getBinding().changeCameraModeButton.visibility = View.GONE
            getBinding().changeCameraModeIcon.setImageResource(R.drawable.icon_photo)
        } else {
            getBinding().changeCameraModeButton.visibility = View.VISIBLE
            getBinding().changeCameraModeIcon.setImageResource(R.drawable.icon_camera)
        }
        // Called in both branches, after the mode controls are updated.
        viewModel.startCameraIfReady()
    }

    fun publishSelectedFile(selectedFile: File) {
        // getOrNull yields null when the pager position is outside the list. With 3 styles and
        // currentItem 3, or an empty list, nothing is published.
        val style =
            viewModel.itemsState.value.getOrNull(getBinding().stylePager.currentItem) ?: return

        // A missing "additionalArgs" throws IllegalArgumentException with this message, before any
        // result is set.
        val bundle = bundleOf(
            "filePath" to selectedFile.path,
            "styleId" to style.id,
            "additionalArgs" to requireNotNull(requireArguments().get("additionalArgs")) {
                "Bundle.getValue(additionalArgs) returned null"
            }
        )
        // The result is set before the lifecycle coroutine starts.
        DialogHelper.setDialogResult(
            this@StylePreviewFragment,
            "StylePreviewFragment",
            bundle
        )
        viewLifecycleOwner.lifecycleScope.launch {
            stylePreviewLifecycleCoroutine(this@StylePreviewFragment)
        }
    }

    fun handleCapturedFile(capturedFile: File?, store: Boolean) {
        // A null file is ignored.
        val selectedFile = capturedFile ?: return
        // If store is true, putAll replaces the previous "selectedFile", so refreshPreview and
        // onStyleSelected see the new file. Otherwise the file is published right away without
        // touching the arguments.
        if (store) {
            requireArguments().putAll(bundleOf("selectedFile" to selectedFile))
            refreshPreview()
        } else {
            publishSelectedFile(selectedFile)
        }
    }

    fun onStyleSelected(style: DrawableStyle?) {
        // A null style leads to no navigation.
        val style1 = style ?: return
        // Takes the current value once, so later changes are not passed on.
        val dynamicDataBundle = viewModel.dynamicDataState.value
        val args = bundleOf(
            "style" to style1,
            "dynamicDataBundle" to dynamicDataBundle
        )
        // The picked photo, if any, shows under the editor's texts.
        args.putSerializable("selectedFile", requireArguments().get("selectedFile") as? File)
        // Navigation failures are ignored
        runCatching {
            // If navController() returns null, nothing happens.
            navController()?.navigate(R.id.editorFragment, args, null)
        }
    }

    /**
     * Assigned from cursor() in onPostViewCreated and passed to the preview holder.
     */
    lateinit var hostActivity: PermissionRequestController

    /**
     * Holds the preview views and camera controller. refreshPreview checks its tertiary value to
     * choose the camera-mode controls.
     */
    lateinit var previewContainerHandler: SharedHolder
}

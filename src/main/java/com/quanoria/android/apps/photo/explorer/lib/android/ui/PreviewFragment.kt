package com.quanoria.android.apps.photo.explorer.lib.android.ui

import databinding.PeFragmentPreviewBinding

import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.quanoria.android.apps.photo.explorer.lib.android.R

import kotlinx.coroutines.launch

import app.navigation.BaseViewModelFragment
import app.navigation.Navigation
import app.navigation.NavigationKey
import preview.DefaultPreviewViewModel
import preview.PreviewStateViewModel
import app.preview.PreviewViewModel

class PreviewFragment : BaseViewModelFragment<PreviewViewModel>() {
    private var _binding: PeFragmentPreviewBinding? = null

    private val previewStateViewModel by viewModels<PreviewStateViewModel>()

    override val navigation: NavigationKey
        get() = Navigation("PhotoExplorerView", 2131689479)

    /**
     * Valid only from onCreateView until releaseBinding; outside that window requireNotNull
     * throws.
     */
    val binding: PeFragmentPreviewBinding
        get() = requireNotNull(_binding)
    /**
     * The view model is read from the binding, so it is unavailable before onCreateView has stored
     * it there.
     */
    override val viewModel: PreviewViewModel
        get() = requireNotNull(binding.viewModel)

    /**
     * Every action works on the page currently shown by the pager.
     */
    override fun onMenuItemSelected(menuItem: Int) {
        viewLifecycleOwner.lifecycleScope.launch {
            when (menuItem) {
                R.id.action_share -> {
                    // getOrNull yields null when the list is unset or shorter than the page index,
                    // and sharing is then skipped.
                    val mi = viewModel.previewList.value?.getOrNull(binding.viewPager.currentItem)
                    if (mi != null) {
                        val path =
                            viewModel.relPathList.value?.getOrNull(binding.viewPager.currentItem)
                        shareMediaFile(
                            context,
                            mi,
                            path!!
                        )
                    }
                }

                R.id.action_delete -> {
                    val model = viewModel.previewList.value?.getOrNull(binding.viewPager.currentItem)
                    // Unlike the other actions, deleteItem is called even when model is null.
                    viewModel.deleteItem(model)
                }
                R.id.action_change_wallpaper -> {
                    viewModel.previewList.value?.getOrNull(binding.viewPager.currentItem)
                        ?.let {
                            viewModel.changeWallpaper(it,
                            )
                        }
                }
                R.id.action_details -> {
                    val model = viewModel.previewList.value?.getOrNull(binding.viewPager.currentItem)
                    if (model != null) {
                        val dialog = DisplayMetricsDialogTwoPointers(model,this@PreviewFragment)
                        dialog.show(childFragmentManager, "DisplayMetricsBottomSheet")
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = PeFragmentPreviewBinding.inflate(inflater, container, false).also { binding ->
        val previewViewModel = ViewModelProvider(this)[DefaultPreviewViewModel::class] as PreviewViewModel
        binding.viewModel = previewViewModel
        // Binding observations follow the view lifecycle, so they stop when the view is destroyed
        // while the fragment lives on.
        binding.setLifecycleOwner(viewLifecycleOwner)
        _binding = binding
    }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.backButton.setOnClickListener(this)
        // Keeps one page built on each side of the current page.
        binding.viewPager.setOffscreenPageLimit(1)
        viewLifecycleOwner.lifecycleScope.launch {
            // Window insets become margins, so the toolbar and divider clear the system bars.
            binding.divider.updateLayoutParams<ViewGroup.MarginLayoutParams> { bottomMargin = binding.root.pixels(bottomWindowInsets) }
            binding.toolbar.updateLayoutParams<ViewGroup.MarginLayoutParams> { topMargin = binding.root.pixels(topWindowInsets) }
        }
        // Any state change rebinds every expression on the layout.
        collectFlow(previewStateViewModel.state) { binding.invalidateAll() }
        // A new preview list redraws all pages, because the adapter is not told which items
        // changed.
        collectFlow(viewModel.previewList) { binding.viewPager.adapter?.notifyDataSetChanged() }
        collectFlow(viewModel.events) { binding.executePendingBindings() }
    }

    override fun releaseBinding() {
        _binding = null
    }

}

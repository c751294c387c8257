/*
 * Shows a paged preview screen backed by a data-bound layout and a PreviewViewModel. onCreateView
 * inflates the binding and stores it. onViewCreated then wires the back button, the margins and
 * the pager, and turns view model flows into binding refreshes and pager moves. onDestroyBinding
 * drops the binding. Every use of binding or viewModel must fall inside that window, and
 * coroutines run in the view lifecycle scope so they stop with the view.
 */
package com.quanoria.android.apps.photo.explorer.lib.android.ui

import explorer.PeFragmentPreviewBinding

import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.coroutines.launch

import app.navigation.BaseViewModelFragment
import app.navigation.Navigation
import app.navigation.NavigationKey
import app.preview.PreviewAdapterUpdate
import app.preview.PreviewPagerSetup
import app.preview.PreviewViewModel
import app.preview.ToolbarClickCoroutine

class PreviewFragment : BaseViewModelFragment<PreviewViewModel>() {
    private var _binding: PeFragmentPreviewBinding? = null

    /**
     * Resolved from this fragment's ViewModelStore for the same class and default key as the
     * ViewModelProvider call in onCreateView, so both refer to one PreviewViewModel instance.
     */
    private val previewStateViewModel by viewModels<PreviewViewModel>()

    override val navigation: NavigationKey
        get() = Navigation("PhotoExplorerView", 2131689479)

    /**
     * Valid only from onCreateView until onDestroyBinding; outside that window requireNotNull
     * throws.
     */
    val binding: PeFragmentPreviewBinding
        get() = requireNotNull(_binding)
    override val viewModel: PreviewViewModel
        get() = requireNotNull(binding.viewModel)

    override fun onMenuItemSelected(menuItem: Int) {
        // Tied to the view lifecycle, so a click's coroutine is cancelled if the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            ToolbarClickCoroutine(menuItem, this@PreviewFragment).run()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = PeFragmentPreviewBinding.inflate(inflater, container, false).also { binding ->
        val previewViewModel = ViewModelProvider(this)[PreviewViewModel::class.java]
        binding.viewModel = previewViewModel
        binding.setLifecycleOwner(viewLifecycleOwner)
        _binding = binding
    }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.backButton.setOnClickListener(this)
        // Keeps one page on each side of the current one built off screen.
        binding.viewPager.setOffscreenPageLimit(1)
        viewLifecycleOwner.lifecycleScope.launch {
            binding.divider.updateLayoutParams<ViewGroup.MarginLayoutParams> { bottomMargin = binding.root.pixels(bottomWindowInsets) }
            binding.toolbar.updateLayoutParams<ViewGroup.MarginLayoutParams> { topMargin = binding.root.pixels(topWindowInsets) }
            // Each page the user turns to becomes the selection.
            PreviewPagerSetup(this@PreviewFragment).run()
        }
        collectFlow(previewStateViewModel.uiState) { binding.invalidateAll() }
        // A new preview list gets a new adapter, which redraws all pages.
        collectFlow(viewModel.previewList) { PreviewAdapterUpdate(it, this).run() }
        // Jumps without the smooth-scroll animation.
        collectFlow(viewModel.selectedIndex) { binding.viewPager.setCurrentItem(it, false) }
        // Applies pending binding changes now rather than on the next frame.
        collectFlow(viewModel.events) { binding.executePendingBindings() }
    }

    override fun onDestroyBinding() {
        _binding = null
    }

}

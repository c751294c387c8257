package com.quanoria.android.apps.terrain.radar.lib.android.ui.elevation

// First-commit lines of ElevationFragment.kt that stand nowhere in the built screen, not even
// changed (their classes are not in the tree: the footer view and the map controller holder),
// kept as they stood; not built.
import app.host.MapControllerHolder
    private val mapControllerHolder = MapControllerHolder(5)
        viewModel.footerState.observeWithValue {
            binding.footerView.setFooterState(it)
        }
        observeFlow(viewModel.displayState) {
            binding.footerView.setDisplayState(it)
        }

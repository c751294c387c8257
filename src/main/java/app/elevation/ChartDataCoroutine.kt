/*
 * Hands new elevation chart data to the fragment's chart view, then invalidates the view so it
 * redraws with that data.
 */
package app.elevation

import com.quanoria.android.apps.terrain.radar.lib.android.ui.elevation.ElevationFragment
import elevation.ElevationChartData as ChartData

suspend fun ElevationFragment.updateChartData(data: ChartData) {
        this.binding.elevationChart.chartData = data
        this.binding.elevationChart.invalidate()
    }

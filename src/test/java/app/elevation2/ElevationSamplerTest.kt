package app.elevation2

import app.elevation.ElevationResultFactory
import app.elevation.ElevationSampler
import app.location.DistanceUnit
import app.location.LatLng2
import elevation.ElevationChartData
import model.ElevationResult
import model.LatLngDistance
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ElevationSamplerTest {
    @Test
    fun theProfileAlongAHeadingSamplesItsPointsUpToTheCutoff() {
        val start = LatLng2(47.5, 8.5)
        val line = ElevationSampler(0)(start, 1000.0, 90) as LatLngDistance
        // 1 km east: same latitude, about 0.0133 degrees of longitude further.
        assertEquals(47.5, line.to.latitude, 1e-4)
        assertEquals(8.5 + 1000.0 / (111_195.0 * Math.cos(Math.toRadians(47.5))), line.to.longitude, 1e-5)

        // A tile rising from 100 m in the west to 500 m in the east (3x3 samples).
        val tile = LatLng2(47.5, 8.5).toTile()
        val holder = ElevationTileHolder(tile, Array(3) { ShortArray(3) { column -> (100 + 200 * column).toShort() } })
        val points = listOf(LatLng2(47.5, 8.0), LatLng2(47.5, 8.99), LatLng2(47.5, 8.5), LatLng2(46.5, 8.5))
        val result = ElevationSampler(2)(points, mapOf(tile to holder), 0.0) as ElevationResult
        assertEquals(true, result.elevations[0] < result.elevations[2] && result.elevations[2] < result.elevations[1])
        // The third point lies on the tile's middle sample and reads its height.
        assertEquals(300.0, result.elevations[2], 1e-9)
        // The last point lies on a tile that is not loaded.
        assertEquals(ElevationResult(result.elevations.take(3) + 0.0, true), result)
        // Ratio 0.5 keeps points 0 and 1 only.
        val half = ElevationSampler(2)(points, mapOf(tile to holder), 0.5) as ElevationResult
        assertEquals(listOf(result.elevations[0], result.elevations[1], 0.0, 0.0), half.elevations)

        val chart = ElevationResultFactory()(half, 1000.0, DistanceUnit.Meter, DistanceUnit.Mile) as ElevationChartData
        assertEquals(ElevationChartData(half.elevations, 1000.0, DistanceUnit.Meter, DistanceUnit.Mile), chart)
    }
}

/*
 * Wraps one tile's elevation grid and turns a coordinate into an elevation. The tile's corner
 * coordinates come from its unsigned degrees plus hemisphere flags. Each lookup blends the four
 * grid cells around the point by inverse Chebyshev distance. Equality and hashing use only the
 * tile, never the grid.
 */
package app.elevation2

import app.location.LatLng2
import app.location.LatLngTile
import kotlin.math.abs

class ElevationTileHolder(val latLngTile: LatLngTile, val data: Array<ShortArray>) {
    /**
     * The tile stores unsigned degrees, so the sign comes from the hemisphere: a south tile with
     * latitude 12 gets a south-west latitude of -12.
     */
    private val southWest = latLngTile.run {
        LatLng2(
            (latitude * if (isNorth) 1 else -1).toDouble(),
            (longitude * if (isEast) 1 else -1).toDouble(),
        )
    }

    /**
     * One degree past the south-west corner: north 45 gives 46 and south 12 gives -11; a result
     * past 90 or 180 becomes 0.
     */
    private val northEast = latLngTile.run {
        LatLng2(
            (if (isNorth) (latitude + 1).takeIf { it <= 90 } ?: 0 else (-latitude + 1)).toDouble(),
            (if (isEast) (longitude + 1).takeIf { it <= 180 } ?: 0 else (-longitude + 1)).toDouble(),
        )
    }
    fun getElevation(latLng: LatLng2): Double {
        return runCatching {
            interpolateElevation(
                position = latLng,
                elevationMatrix = data,

                southWestX = southWest.latitude,
                northEastX = northEast.latitude,
                southWestY = southWest.longitude,
                northEastY = northEast.longitude,
            )
        }.getOrElse {
            // Any failure, such as an empty grid, is rethrown with the point and tile named.
            throw Error("Failed to get elevation for $latLng in tile ${latLngTile}", it)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Two holders for the same tile are equal even when their grids differ.
        if (javaClass != other?.javaClass) return false

        other as ElevationTileHolder

        return latLngTile == other.latLngTile
    }

    override fun hashCode(): Int {
        return latLngTile.hashCode()
    }

    override fun toString(): String {
        return "ElevationTileHolderImpl(latLngTile=$latLngTile)"
    }
    companion object {

        /**
         * Despite the names, the X bounds are latitudes and the Y bounds are longitudes.
         */
        private fun interpolateElevation(
            position: LatLng2,       // The point to look up
            elevationMatrix: Array<ShortArray>,    // The 2D elevation matrix
            southWestX: Double,
            northEastX: Double,
            southWestY: Double,
            northEastY: Double,
        ): Double {
            val matrixHeight = elevationMatrix.size

            // Number of columns in the elevation matrix.
            val matrixWidth = elevationMatrix[0].size

            // Calculate relative positions (x and y) based on the position and the tile bounds
            val x = (position.longitude - southWestY) / ((northEastY - southWestY) / (matrixWidth - 1))
            // Rows count down from the north edge, so row 0 is the northern boundary. Example: a
            // 3x3 grid over latitudes 10 to 11 and longitudes 20 to 21, at latitude 10.75 and
            // longitude 20.25, gives x = 0.5 and y = 0.5.
            val y = (northEastX - position.latitude) / ((northEastX - southWestX) / (matrixHeight - 1))

            // Find the four nearest data points (neighbors)
            val x1 = x.toInt()
            val y1 = y.toInt()
            var x2 = x1 + 1
            var y2 = y1 + 1

            // Ensure neighbors stay within bounds
            if (x2 >= matrixWidth) x2 = x1
            // On the last column or row, the second neighbour folds back onto the first.
            if (y2 >= matrixHeight) y2 = y1

            val x1Safe = x1.coerceIn(0, matrixWidth - 1)
            val y1Safe = y1.coerceIn(0, matrixHeight - 1)
            val x2Safe = x2.coerceIn(0, matrixWidth - 1)
            // Clamping keeps points outside the tile from indexing past the grid.
            val y2Safe = y2.coerceIn(0, matrixHeight - 1)

            // Calculate Chebyshev distances from each neighbor to the position
            val distToP00 = chebyshevDistance(x, y, x1Safe.toDouble(), y1Safe.toDouble())
            val distToP10 = chebyshevDistance(x, y, x2Safe.toDouble(), y1Safe.toDouble())
            val distToP01 = chebyshevDistance(x, y, x1Safe.toDouble(), y2Safe.toDouble())
            val distToP11 = chebyshevDistance(x, y, x2Safe.toDouble(), y2Safe.toDouble())

            // Calculate weight for each point based on the inverse of the Chebyshev distance
            if (distToP00 == 0.0) return elevationMatrix[y1Safe][x1Safe].toDouble()
            val weightP00 = 1.0 / distToP00
            val weightP10 = 1.0 / (if (distToP10 == 0.0) 1.0 else distToP10)
            val weightP01 = 1.0 / (if (distToP01 == 0.0) 1.0 else distToP01)
            val weightP11 = 1.0 / (if (distToP11 == 0.0) 1.0 else distToP11)

            // Normalize the weights so they sum to 1
            val totalWeight = weightP00 + weightP01 + weightP10 + weightP11
            val normalizedWeightP00 = weightP00 / totalWeight
            val normalizedWeightP10 = weightP10 / totalWeight
            val normalizedWeightP01 = weightP01 / totalWeight
            // In the 3x3 example all four distances are 0.5, so each weight is 0.25 and the result
            // is the plain average of the four cells.
            val normalizedWeightP11 = weightP11 / totalWeight

            // Calculate the weighted sum of the elevation values of the neighboring points
            return (elevationMatrix[y1Safe][x1Safe] * normalizedWeightP00 +
                    elevationMatrix[y2Safe][x1Safe] * normalizedWeightP01 +
                    elevationMatrix[y1Safe][x2Safe] * normalizedWeightP10 +
                    elevationMatrix[y2Safe][x2Safe] * normalizedWeightP11)
        }

        /**
         * The larger of the two axis gaps: the points (0.5, 0.5) and (1, 0) are 0.5 apart.
         */
        fun chebyshevDistance(x1: Double, y1: Double, x2: Double, y2: Double): Double {
            return maxOf(abs(x1 - x2), abs(y1 - y2))
        }
    }
}

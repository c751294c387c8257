/*
 * Produces the images to share from the elevation screen: the chart drawn onto a bitmap, and a
 * capture of the map. Each image is wrapped in a Result, so one failing does not stop the other. A
 * writer extension saves a bitmap to a share file in that file's format.
 */
package app.elevation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.quanoria.android.apps.terrain.radar.lib.android.ui.elevation.ElevationFragment
import app.ui.util.MiscHelpers
import share.ShareFile
import storage.BitmapFileWriter

suspend fun ElevationFragment.shareChart(): List<Result<Bitmap>> {
        val source = runCatching {
            // A chart with zero width or height has not been laid out, so the chart Result fails
            // with this message instead of creating a bitmap.
            require(this@shareChart.binding.elevationChart.width != 0 && this@shareChart.binding.elevationChart.height != 0) { "View not drawn yet" }
            Bitmap.createBitmap(this@shareChart.binding.elevationChart.width, this@shareChart.binding.elevationChart.height, Bitmap.Config.ARGB_8888).apply {
                val canvas = Canvas(this)
                // A new ARGB_8888 bitmap starts transparent, so the background is filled first:
                // black in night mode, white otherwise.
                canvas.drawColor(
                    if (MiscHelpers.isNightMode(this@shareChart.binding.elevationChart.context)) Color.BLACK else Color.WHITE,
                )
                this@shareChart.binding.elevationChart.draw(canvas)
            }
        }
        // The chart result comes first and the map capture second, and each is kept whether it
        // succeeded or failed.
        return buildList {
            add(source)
            add(this@shareChart.mapState.captureBitmap())
        }
    }

suspend fun BitmapFileWriter.writeShareFile(bitmap: Bitmap, target: ShareFile) =
        this.write(target.file, bitmap, target.format)

/*
 * Static helpers that forward to framework ImageWriter and LayerDrawable calls. One builds an
 * image writer over a surface, one hands an image to a writer, and one copies a single layer's
 * layout settings from one layer drawable to another. The methods share no state and can be called
 * in any order.
 */
package app.graphics.compat;

import android.graphics.drawable.LayerDrawable;
import android.media.Image;
import android.media.ImageWriter;
import android.view.Surface;

// Thin wrappers around framework image-writer and layer-drawable calls.
public abstract class GraphicsCompat {

    public static ImageWriter createImageWriter(Surface surface) {
        // The second argument lets callers hold at most one image from this writer at a time.
        return ImageWriter.newInstance(surface, 1);
    }

    public static void queueImage(ImageWriter imageWriter, Image image) {
        imageWriter.queueInputImage(image);
    }

    /**
     * Both drawables must have a layer at layerIndex; gravity, width, height and all six insets
     * are copied, with start and end after left and right.
     */
    public static void copyLayerSettings(LayerDrawable source, LayerDrawable target, int layerIndex) {
        target.setLayerGravity(layerIndex, source.getLayerGravity(layerIndex));
        target.setLayerWidth(layerIndex, source.getLayerWidth(layerIndex));
        target.setLayerHeight(layerIndex, source.getLayerHeight(layerIndex));
        target.setLayerInsetLeft(layerIndex, source.getLayerInsetLeft(layerIndex));
        target.setLayerInsetRight(layerIndex, source.getLayerInsetRight(layerIndex));
        target.setLayerInsetTop(layerIndex, source.getLayerInsetTop(layerIndex));
        target.setLayerInsetBottom(layerIndex, source.getLayerInsetBottom(layerIndex));
        target.setLayerInsetStart(layerIndex, source.getLayerInsetStart(layerIndex));
        target.setLayerInsetEnd(layerIndex, source.getLayerInsetEnd(layerIndex));
    }
}

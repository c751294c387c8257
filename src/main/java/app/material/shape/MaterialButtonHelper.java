/*
 * Builds the background drawable of a MaterialButton from its shape appearance, tint, stroke,
 * ripple color and insets, and keeps it up to date. updateBackground stacks a stroke-only shape
 * under a filled shape, applies the insets, adds a ripple or a ripple-tinted layer, and stores the
 * layered result in layerDrawable. getBackgroundLayer and getSecondLayer read single shapes back
 * out of that structure. Until updateBackground has run, those getters return null, so
 * setShapeAppearance and updateStrokeColor change nothing.
 */
package app.material.shape;

import app.billing.util.MaterialShapeDrawable;
import app.billing.util.ShapeAppearanceModel;
import app.billing.util.ShapeableDrawable;
import app.support.ThemeUtils;
import ripple.DrawableWrapper;
import ripple.RippleUtils;
import ripple.WrappedDrawable;
import view.ViewCompat;
import drawable.DrawableCompat;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import com.google.android.material.button.MaterialButton;

import java.util.WeakHashMap;

public final class MaterialButtonHelper {
    /**
     * LEGACY_PADDING is true on API 22 and lower; on those levels setShapeAppearance rebuilds the
     * whole background instead of updating layers in place.
     */
    public static final boolean LEGACY_PADDING;
    /**
     * The static block fixes SUPPORTS_RIPPLE to true, which selects the RippleDrawable layout.
     */
    public static final boolean SUPPORTS_RIPPLE;
    public final MaterialButton button;
    public int cornerRadius;
    public boolean drawBorder;
    public int elevation;
    public int insetBottom;
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    /**
     * The RippleDrawable itself in the ripple layout, otherwise the three-layer stack inside the
     * inset.
     */
    public LayerDrawable layerDrawable;
    public ShapeAppearanceModel shapeAppearance;
    public int strokeWidth;
    public ColorStateList strokeColor = null;
    public PorterDuff.Mode tintMode = null;
    public ColorStateList backgroundTint = null;
    public ColorStateList rippleColor = null;
    public Drawable rippleMask = null;
    public boolean hasStroke = false;
    public boolean useDefaultStrokeColor = false;
    /**
     * While true, updatePadding skips the rebuild and setShapeAppearance updates the existing
     * layers even on legacy levels.
     */
    public boolean updating = false;
    public boolean useCompatPadding = true;

    static {
        int i = Build.VERSION.SDK_INT;
        SUPPORTS_RIPPLE = true;
        LEGACY_PADDING = i <= 22;
    }

    public MaterialButtonHelper(MaterialButton materialButton, ShapeAppearanceModel shapeAppearanceModel) {
        this.button = materialButton;
        this.shapeAppearance = shapeAppearanceModel;
    }

    /**
     * With more than two layers (the non-ripple stack) this returns index 2, the ripple-color
     * layer. With exactly two, as in a RippleDrawable holding content and mask, it returns index
     * 1, the mask.
     */
    public final ShapeableDrawable getSecondLayer() {
        LayerDrawable layerDrawable = this.layerDrawable;
        if (layerDrawable != null && layerDrawable.getNumberOfLayers() > 1) {
            return this.layerDrawable.getNumberOfLayers() > 2 ? (ShapeableDrawable) this.layerDrawable.getDrawable(2) : (ShapeableDrawable) this.layerDrawable.getDrawable(1);
        }
        return null;
    }

    /**
     * In the ripple layout, layer 0 is the InsetDrawable, whose inner stack holds the stroke-only
     * shape at 0 and the fill at 1. For example, getBackgroundLayer(false) yields the tinted fill
     * that carries strokeColor.
     */
    public final MaterialShapeDrawable getBackgroundLayer(boolean z) {
        LayerDrawable layerDrawable = this.layerDrawable;
        if (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 0) {
            return null;
        }
        return (MaterialShapeDrawable) ((LayerDrawable) (SUPPORTS_RIPPLE ? (LayerDrawable) ((InsetDrawable) this.layerDrawable.getDrawable(0)).getDrawable() : this.layerDrawable)).getDrawable(z ? 0 : 1);
    }

    public final void setShapeAppearance(ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearance = shapeAppearanceModel;
        if (LEGACY_PADDING && !this.updating) {
            MaterialButton materialButton = this.button;
            WeakHashMap weakHashMap = ViewCompat.viewMap;
            // The padding is captured before the rebuild and reapplied after it, so replacing the
            // background leaves the button's padding unchanged.
            int paddingStart = materialButton.getPaddingStart();
            int paddingTop = materialButton.getPaddingTop();
            int paddingEnd = materialButton.getPaddingEnd();
            int paddingBottom = materialButton.getPaddingBottom();
            updateBackground();
            materialButton.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
            return;
        }
        // Each getter can return null before the first build, hence the checks.
        if (getBackgroundLayer(false) != null) {
            getBackgroundLayer(false).setShapeAppearanceModel(shapeAppearanceModel);
        }
        if (getBackgroundLayer(true) != null) {
            getBackgroundLayer(true).setShapeAppearanceModel(shapeAppearanceModel);
        }
        if (getSecondLayer() != null) {
            getSecondLayer().setShapeAppearanceModel(shapeAppearanceModel);
        }
    }

    public final void updateBackground() {
        Drawable backgroundDrawable;
        MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable(this.shapeAppearance);
        MaterialButton materialButton = this.button;
        materialShapeDrawable.initializeElevationOverlay(materialButton.getContext());
        DrawableCompat.setTintList(materialShapeDrawable, this.backgroundTint);
        PorterDuff.Mode mode = this.tintMode;
        if (mode != null) {
            DrawableCompat.setTintMode(materialShapeDrawable, mode);
        }
        float f = this.strokeWidth;
        ColorStateList colorStateList = this.strokeColor;
        // strokeWidth is written straight into the drawable state, so invalidateSelf is needed to
        // redraw with it.
        materialShapeDrawable.drawableState.strokeWidth = f;
        materialShapeDrawable.invalidateSelf();
        materialShapeDrawable.setStrokeColor(colorStateList);
        // The second shape has a transparent fill and draws only a stroke of the same width. That
        // stroke uses the theme color when useDefaultStrokeColor is set and is transparent (0)
        // otherwise.
        MaterialShapeDrawable materialShapeDrawable2 = new MaterialShapeDrawable(this.shapeAppearance);
        materialShapeDrawable2.setTint(0);
        float f2 = this.strokeWidth;
        // 2130968909 is the theme color attribute used for the surface stroke
        int color = this.useDefaultStrokeColor ? ThemeUtils.resolveColor(materialButton, 2130968909) : 0;
        materialShapeDrawable2.drawableState.strokeWidth = f2;
        materialShapeDrawable2.invalidateSelf();
        materialShapeDrawable2.setStrokeColor(ColorStateList.valueOf(color));
        if (SUPPORTS_RIPPLE) {
            // An opaque white (-1) copy of the shape serves as the mask, so the ripple is clipped
            // to the button outline.
            this.rippleMask = new MaterialShapeDrawable(this.shapeAppearance);
            DrawableCompat.setTint(this.rippleMask, -1);
            ColorStateList colorStateListSanitizeRippleColor = RippleUtils.sanitizeRippleColor(this.rippleColor);
            // The stroke-only shape must stay at index 0 and the fill at index 1, because
            // getBackgroundLayer picks layers by these indices.
            Drawable[] drawableArr = {materialShapeDrawable2, materialShapeDrawable};
            LayerDrawable layerDrawable = new LayerDrawable(drawableArr);
            InsetDrawable insetDrawable = new InsetDrawable(layerDrawable, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
            RippleDrawable rippleDrawable = new RippleDrawable(colorStateListSanitizeRippleColor, insetDrawable, this.rippleMask);
            backgroundDrawable = rippleDrawable;
            this.layerDrawable = rippleDrawable;
        } else {
            ShapeAppearanceModel shapeAppearanceModel = this.shapeAppearance;
            DrawableWrapper drawableState = new DrawableWrapper();
            drawableState.drawable = new MaterialShapeDrawable(shapeAppearanceModel);
            drawableState.useTint = false;
            // Without ripple support, a shape tinted with the ripple color becomes a third layer,
            // and the inset wraps the stack from outside.
            this.rippleMask = new WrappedDrawable(drawableState);
            DrawableCompat.setTintList(this.rippleMask, RippleUtils.sanitizeRippleColor(this.rippleColor));
            Drawable[] drawableArr2 = {materialShapeDrawable2, materialShapeDrawable, this.rippleMask};
            LayerDrawable layerDrawable2 = new LayerDrawable(drawableArr2);
            this.layerDrawable = layerDrawable2;
            backgroundDrawable = new InsetDrawable(layerDrawable2, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
        }
        materialButton.setInternalBackground(backgroundDrawable);
        // Elevation and the current drawable state go onto the fill shape after the new background
        // is installed.
        MaterialShapeDrawable backgroundLayer = getBackgroundLayer(false);
        if (backgroundLayer != null) {
            backgroundLayer.setElevation(this.elevation);
            backgroundLayer.setState(materialButton.getDrawableState());
        }
    }

    /**
     * Replaces the top and bottom insets and shifts the padding by the change. For example,
     * insetTop going from 6 to 10 with paddingTop 20 gives (20 + 10) - 6 = 24. The old insets are
     * read before they are overwritten.
     */
    public final void updatePadding(int i, int i2) {
        MaterialButton materialButton = this.button;
        WeakHashMap weakHashMap = ViewCompat.viewMap;
        int paddingStart = materialButton.getPaddingStart();
        int paddingTop = materialButton.getPaddingTop();
        int paddingEnd = materialButton.getPaddingEnd();
        int paddingBottom = materialButton.getPaddingBottom();
        int i3 = this.insetTop;
        int i4 = this.insetBottom;
        this.insetBottom = i2;
        this.insetTop = i;
        if (!this.updating) {
            updateBackground();
        }
        materialButton.setPaddingRelative(paddingStart, (paddingTop + i) - i3, paddingEnd, (paddingBottom + i2) - i4);
    }

    /**
     * Reapplies the width and colors to the existing fill and stroke-only layers without
     * rebuilding them. The stroke-only layer is touched only when the fill layer exists.
     */
    public final void updateStrokeColor() {
        int iResolveColor;
        MaterialShapeDrawable backgroundLayer = getBackgroundLayer(false);
        MaterialShapeDrawable backgroundLayer2 = getBackgroundLayer(true);
        if (backgroundLayer != null) {
            float f = this.strokeWidth;
            ColorStateList colorStateList = this.strokeColor;
            backgroundLayer.drawableState.strokeWidth = f;
            backgroundLayer.invalidateSelf();
            backgroundLayer.setStrokeColor(colorStateList);
            if (backgroundLayer2 != null) {
                float f2 = this.strokeWidth;
                MaterialButton materialButton = this.button;
                if (this.useDefaultStrokeColor) {
                    iResolveColor = ThemeUtils.resolveColor(materialButton, 2130968909);
                } else {
                    iResolveColor = 0;
                }
                backgroundLayer2.drawableState.strokeWidth = f2;
                backgroundLayer2.invalidateSelf();
                backgroundLayer2.setStrokeColor(ColorStateList.valueOf(iResolveColor));
            }
        }
    }
}

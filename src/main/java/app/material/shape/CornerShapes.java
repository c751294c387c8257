/*
 * Bundles four corner treatments for a shape with a shared constant for a zero-size corner.
 */
package app.material.shape;

import app.billing.util.AbsoluteCornerSize;
import app.billing.util.CornerTreatment;

public final class CornerShapes {
    public static final AbsoluteCornerSize ZERO_CORNER_SIZE = new AbsoluteCornerSize(0.0f);

    public final CornerTreatment bottomLeft;
    public final CornerTreatment bottomRight;
    public final CornerTreatment topLeft;
    public final CornerTreatment topRight;

    /**
     * The arguments are not in clockwise order: the second becomes bottomRight, the third topRight
     * and the fourth bottomLeft.
     */
    public CornerShapes(CornerTreatment cornerTreatment, CornerTreatment cornerTreatment2, CornerTreatment cornerTreatment3, CornerTreatment cornerTreatment4) {
        this.topLeft = cornerTreatment;
        this.topRight = cornerTreatment3;
        this.bottomLeft = cornerTreatment4;
        this.bottomRight = cornerTreatment2;
    }
}

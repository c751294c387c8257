package app.layout

/**
 * Where a new style stacks its texts on the photo: x and y are relative (0..1) edge or centre
 * positions; texts in an outer third are held to that edge when drawn.
 */
enum class AnchorPosition(val x: Double, val y: Double) {
    Center(0.5, 0.5),
    TopCenter(0.5, 0.05),
    BottomCenter(0.5, 0.95),
    RightCenter(0.95, 0.5),
    LeftCenter(0.05, 0.5),
    RightTop(0.95, 0.05),
    RightBottom(0.95, 0.95),
    LeftTop(0.05, 0.05),
    LeftBottom(0.05, 0.95)
}

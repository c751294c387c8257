package stylepreview

/**
 * The style preview's buttons, each with the action code of StylePreviewClickListener that it
 * runs: 0 flip camera, 1 edit style, 2 new style, 3 close, 4 info, 5 take photo, 6 gallery.
 */
enum class ClickId(val action: Int) {
    ChangeCameraMode(0),
    CameraFrame(1),
    ChoosePhoto(6),
    FlashMode(2),
    TimerMode(4),
    Close(3),
    ChangeCameraModeIcon(5)
}

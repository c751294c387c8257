package app.camera

/**
 * Where photos are taken: the system camera app or the camera inside the app.
 */
enum class PhotoCaptureMode {
    SystemCamera,
    InsideTheApp
}

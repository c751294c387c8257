package app.location4

/**
 * Which image is kept with a saved place: the photo with its text drawn, the clear photo, or none.
 */
enum class PhotoSource {
    FilledImage,
    ClearImage,
    NoImage
}

package app.location.reader

/**
 * The accuracy the user asked for; it sets the reader's interval and minimum distance.
 */
enum class AccuracyLevel {
    High,
    Medium,
    Low
}

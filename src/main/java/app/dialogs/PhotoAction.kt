package app.dialogs

/** What the photo result dialog's buttons ask for: Edit (its side action), Share, Save. */
enum class PhotoAction {
    Share,
    Save,
    Edit
}

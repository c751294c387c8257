package app.mode

/** Which sign-in screen asked for the terms dialog (LegalFragment's "mMode"); the dialog hands it back. */
enum class DialogMode { Entry, Register }

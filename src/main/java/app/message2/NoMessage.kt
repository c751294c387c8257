package app.message2

/** No message is configured. */
data object None

/** The configured message is not persistent and was shown already. */
data object CantShowAgain

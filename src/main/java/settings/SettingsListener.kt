package settings

/** Told to re-read settings that depend on the purchase state (the billing facade's addListener). */
interface SettingsListener {
    fun onSettingsChanged()
}

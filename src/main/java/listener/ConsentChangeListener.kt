package listener

/** Told when the user's consent changed. */
fun interface ConsentChangeListener {
    fun onConsentChanged()
}

package app.transition

import androidx.fragment.app.Fragment
import androidx.transition.Fade

/** How a screen enters and leaves. */
interface Transition {
    fun applyTo(fragment: Fragment)
}

/** The screen fades in and out. */
object DefaultTransition : Transition {
    override fun applyTo(fragment: Fragment) {
        fragment.enterTransition = Fade()
        fragment.exitTransition = Fade()
    }
}

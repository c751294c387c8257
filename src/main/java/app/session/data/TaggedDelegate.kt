package app.session.data

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

/** Gets a fragment's view model of the given class, kept for the fragment's lifetime. */
class TaggedDelegate(private val fragment: Fragment) {
    fun getViewModel(kClass: KClass<out ViewModel>): ViewModel = ViewModelProvider(fragment)[kClass.java]
}

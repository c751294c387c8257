package com.quanoria.android.apps.base.ui.lib.android.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import app.lifecycle2.AppLifecycleTracker
import app.ui.util.showErrorMessage
import com.quanoria.android.apps.base.ui.lib.android.R

class FullscreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Make sure the window decor is installed before the activity is created
        window.decorView
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen)

        // Runs only on first creation; after recreation the FragmentManager restores the fragment,
        // and replacing again would discard that restored state.
        if (savedInstanceState == null) {
            // Missing extras or wrongly typed values are caught and shown as an error message
            // instead of crashing the activity.
            runCatching {
                val arguments = requireNotNull(intent.extras) { "Intent.extras is null" }
                // `as?` yields null for a wrong type, so a mistyped value gets the same message as
                // an absent key.
                val fragmentClass = requireNotNull(arguments.get("fragmentClass") as? Class<out Fragment>) {
                    "Bundle.getValue(fragmentClass) returned null"
                }
                val nestedArguments = requireNotNull(arguments.get("arguments") as? Bundle) {
                    "Bundle.getValue(arguments) returned null"
                }

                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragmentClass, nestedArguments)
                    .commit()
            }.exceptionOrNull()?.let {
                showErrorMessage(getString(R.string.createFragmentFailedMsg), it)
            }
        }

        findViewById<View>(R.id.back_button)!!.setOnClickListener { finish() }
        // Throws IllegalArgumentException if AppLifecycleTracker has not been initialised. While
        // this screen lives, no app start runs over it; it drops out when destroyed.
        val cancelling = requireNotNull(AppLifecycleTracker.instance).cancelledActivities
        if (cancelling.add(this)) lifecycle.addObserver(cancelling)
    }

    override fun onStart() {
        super.onStart()
        // androidx.core's controller picks its implementation by SDK level.
        val controller = WindowInsetsControllerCompat(window, findViewById<View>(R.id.coordinatorLayout)!!)
        controller.show(WindowInsetsCompat.Type.statusBars())
    }

    /**
     * Builds a fresh controller the same way as onStart and hides the status bars (type 1),
     * undoing the show() made there.
     */
    override fun onStop() {
        super.onStop()
        val controller = WindowInsetsControllerCompat(window, findViewById<View>(R.id.coordinatorLayout)!!)
        controller.hide(WindowInsetsCompat.Type.statusBars())
    }
}

package com.quanoria.android.apps.base.ui.lib.android.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import controller.InsetsController
import app.session.data.TaggedDelegate
import insets.Api23InsetsController
import insets.Api26InsetsController
import insets.Api30InsetsController
import insets.LegacyInsetsController
import app.lifecycle2.AppLifecycleTracker
import util.showErrorMessage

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

        findViewById<View>(R.id.back_button).setOnClickListener { finish() }
        // Throws IllegalArgumentException if AppLifecycleTracker has not been initialised.
        requireNotNull(AppLifecycleTracker.instance).activities.registerActivity(this)
    }

    override fun onStart() {
        super.onStart()
        val currentWindow = window
        val keyboardController = TaggedDelegate(findViewById<View>(R.id.coordinatorLayout))
        val sdk = Build.VERSION.SDK_INT
        // Picks the controller by SDK level; `window.insetsController` exists only from API 30, so
        // that branch must stay guarded.
        val controller: InsetsController = if (sdk >= 30) {
            Api30InsetsController(currentWindow.insetsController, keyboardController)
                .also { it.window = currentWindow }
        } else if (sdk >= 26) {
            Api26InsetsController(currentWindow, keyboardController)
        } else if (sdk >= 23) {
            Api23InsetsController(currentWindow, keyboardController)
        } else {
            LegacyInsetsController(currentWindow, keyboardController)
        }
        controller.show()
    }

    /**
     * Builds a fresh controller the same way as onStart and calls hide(1), undoing the show() made
     * there.
     */
    override fun onStop() {
        super.onStop()
        val currentWindow = window
        val keyboardController = TaggedDelegate(findViewById<View>(R.id.coordinatorLayout))
        val sdk = Build.VERSION.SDK_INT
        val controller: InsetsController = if (sdk >= 30) {
            Api30InsetsController(currentWindow.insetsController, keyboardController)
                .also { it.window = currentWindow }
        } else if (sdk >= 26) {
            Api26InsetsController(currentWindow, keyboardController)
        } else if (sdk >= 23) {
            Api23InsetsController(currentWindow, keyboardController)
        } else {
            LegacyInsetsController(currentWindow, keyboardController)
        }
        controller.hide(1)
    }
}

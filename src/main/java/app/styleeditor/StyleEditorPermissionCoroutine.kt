/*
 * Suspends until the fragment's nav controller delivers a permission result.
 */
package app.styleeditor

import com.quanoria.android.apps.text.photo.lib.android.ui.editor.StyleEditorFragment

suspend fun styleEditorPermission(fragment: StyleEditorFragment) {
    fragment.navController.awaitPermissionResult()
}

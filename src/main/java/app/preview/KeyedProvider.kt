/*
 * Maps a kind number to a value drawn from the wrapped provider: a ViewModelStoreOwner for most
 * kinds, a list for kind 2, and an absolute okio Path for kind 3. The provider is called once for
 * each invoke, and its result is cast to the type the kind expects.
 */
package app.preview

import androidx.lifecycle.ViewModelStoreOwner
import java.io.File
import javax.net.ssl.SSLPeerUnverifiedException
import okio.Path.Companion.toOkioPath

class KeyedProvider(
    val kind: Int,
    private val provider: () -> Any?
) : () -> Any? {

    override fun invoke(): Any? {

        return when (kind) {

            // Kinds 0, 1 and 4 behave the same as the else branch; a result that is not a
            // ViewModelStoreOwner throws ClassCastException.
            0,
            1,
            4
                ->

                provider() as ViewModelStoreOwner

            2
                ->
                try {
                    provider() as List<*>
                }
                catch (e: SSLPeerUnverifiedException) {
                    emptyList<Any>()
                }

            3
                -> {

                // Preferences file must carry the "preferences_pb" extension
                val file = provider() as File

                // The extension is the text after the last dot, so "a.preferences_pb" passes while
                // "a.pb" throws IllegalStateException.
                check(
                    file.extension == "preferences_pb"
                ) {
                    "File extension for file: " +
                            "$file does not match required " +
                            "extension for Preferences file: " +
                            "preferences_pb"
                }

                file.absoluteFile.toOkioPath()
            }

            else ->
                provider() as ViewModelStoreOwner
        }
    }
}

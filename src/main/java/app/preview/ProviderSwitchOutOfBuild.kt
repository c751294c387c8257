package app.preview

// The kinds of ProviderSwitch that are not in the build: 1 (saved places),
// 2 and 3 (copies of kotlinx-serialization internals, which callers take from the real library),
// 4 and 5 (component registry lookups), 7 and 9 (Room DAO providers) and 8 (camera settings).
// They join ProviderSwitch (ProviderSwitch.kt) as those parts come in.

import Ya.U_2
import camera.CameraSettings
import com.quanoria.android.apps.text.photo.lib.android.model.database.DrawableDatabase_Impl
import com.melralor.gps.coordinates.lite.model.database.LocationDatabase_Impl
import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment
import dao.DrawableDao_Impl
import entries.KeyedEntry
import locationdao.LocationDao_Impl
import lookups.KeyedLookup
import registry.ComponentRegistry

/**
 * Each kind expects a target of one specific type; a mismatched target throws ClassCastException.
 * Kinds run only for side effects return Unit.
 */
class ProviderSwitch(
    val kind: Int,
    private val target: Any?
) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            1 -> {
                val fragment = target as SavedFragment
                fragment.viewModel.refresh()
                Unit
            }

            2 -> {
                val serializer = target as Ua.d_2
                val descriptor = w2.g_2.d(
                    "kotlinx.serialization.Polymorphic",
                    Wa.c_2.b,
                    arrayOf<Wa.g_2>(),
                    D3.c_2(9, serializer)
                )
                val baseClass = serializer.a
                Wa.b_2(descriptor, baseClass)
            }

            3 -> {
                val descriptor = target as Wa.h_2
                U_2.e(descriptor, descriptor.k)
            }

            4 -> {
                val entry = target as KeyedEntry
                // Null when ComponentRegistry has no instance.
                ComponentRegistry.instance?.find(entry.key)
            }

            5 -> {
                val lookup = target as KeyedLookup
                ComponentRegistry.instance?.find(lookup.key)
            }

            7 -> DrawableDao_Impl(target as DrawableDatabase_Impl)

            8 -> {
                val settings = target as CameraSettings
                // Defaults to false when isCameraFront has never been stored.
                settings.preferences.sharedPreferences.getBoolean("isCameraFront", false)
            }

            9 -> LocationDao_Impl(target as LocationDatabase_Impl)

            else -> throw IllegalArgumentException("Unknown kind: $kind")
        }
    }
}

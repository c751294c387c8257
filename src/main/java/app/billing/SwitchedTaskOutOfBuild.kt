/*
 * Runs one of several small tasks chosen by caseId, taking its inputs from extra and target and
 * casting them as that case needs, so a mismatched pair throws ClassCastException. Case 1 removes
 * a page listener from a pager, case 4 builds an enum descriptor, case 5 an object descriptor, and
 * case 6 a map from element names to their indices. Cases 7 and 8 pass a holder's value to a
 * callback, and any other id fails with an error naming the case.
 */
package app.billing

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.google.android.gms.internal.play_billing.B_2

import kotlinx.coroutines.launch

import app.analytics.Analytics
import app.core.CoreHolder
import app.hints.RecommendationController
import app.pager.PageChangeListener
import app.premium.PremiumInvitationLaunch
import app.presenters.PresenterHolder
import app.recommendation.AppsInfoRepository
import app.recommendation.RecommendationCoroutine
import app.results.ResultHolder
import app.serialization.descriptors.Descriptor
import app.serialization.descriptors.SerialKind
import app.serialization.descriptors.StructureKind
import app.serialization.internal.DescriptorBuilder
import app.serialization.internal.EnumDescriptorBuilder
import app.serialization.internal.EnumSerializer
import app.serialization.internal.ObjectSerializer
import app.serialization.json.JsonAliases
import app.serialization.json.JsonFormat
import app.serialization.json.names.namingStrategy
import app.serialization.json.names.putName
import app.settings.StorageSettings
import app.support.buildDescriptor
import app.util.argumentsOf
import app.watch.ConfirmOpenOnWatchDialog

// SwitchedTask's cases other than 0 (premium invitation), 2 (recommendations) and 3 (watch app), and its case-5
// constructor, out of the build: their types (watch dialog, serialization internals, XML import
// helpers) are not in the tree.
internal fun SwitchedTask.invokeOutOfBuild(): Any { return when(caseId) {
            // Removes target from the list at g0.b of the pager in extra and returns Unit whether
            // or not it was there.
            1 -> {
                ((extra as ViewPager2).g0.b as ArrayList<Any?>).remove(target as PageChangeListener)
                Unit
            }
            4 -> {
                // Elements are added in the order of the serializer's values, so the descriptor
                // index i names values[i]: values [A, B] give A at 0 and B at 1.
                val v = extra as EnumSerializer<*>; val serialName = target as String
                val enums = v.values
                val d: DescriptorBuilder = EnumDescriptorBuilder(serialName, enums.size)
                for (e in enums) {
                    d.addElement(e.name, false)
                }
                d
            }
            5 -> buildDescriptor(extra as String, StructureKind.OBJECT, emptyArray<Descriptor>(), SwitchedInitializer(14, target as ObjectSerializer))
            6 -> {
                val descriptor = extra as Descriptor; val c = target as JsonFormat
                val d = LinkedHashMap<String, Int>()
                // Names are lowercased only when the format has caseInsensitiveEnums on and the
                // descriptor is an enum; otherwise they keep their case.
                val ignoreCase = c.settings.caseInsensitiveEnums && descriptor.kind() == SerialKind.ENUM

                // Called for its effect on the descriptor and format; its result is not used.
                namingStrategy(descriptor, c)
                for (index in 0..<descriptor.elementsCount()) {
                    val anns = descriptor.elementAnnotations(index)
                    // Aliases are taken only when the element has exactly one JsonAliases
                    // annotation; none or several give no aliases.
                    val u = anns.filterIsInstance<JsonAliases>().let { if (it.size == 1) it[0] else null }
                    u?.names?.forEach { name ->
                        putName(d, descriptor, if (ignoreCase) name.lowercase() else name, index)
                    }
                    // The element's own name is added only in the case-insensitive mode,
                    // lowercased: element "Red" at 0 with alias "crimson" gives {"crimson"→0,
                    // "red"→0}.
                    val name = if (ignoreCase) descriptor.elementName(index).lowercase() else null
                    name?.let { putName(d, descriptor, it, index) }
                }

                // A map with no entries is swapped for emptyMap(), so callers get the shared empty
                // map rather than the LinkedHashMap.
                d.ifEmpty { emptyMap() }
            }
            // Cases 7 and 8 return whatever the callback in extra returns when given the holder's
            // value.
            7 -> (extra as (Any?) -> Unit).invoke((target as ResultHolder).result)
            8 -> (extra as (Any?) -> Unit).invoke((target as PresenterHolder).presenter)
            // Cases 9 (GPX waypoint) and 10 (KML placemark) are in SwitchedTask.kt.
            else -> error("case $caseId")
        }
    }

/**
 * Builds a case-5 task whose descriptor is named "kotlin.Unit" for the given object serializer.
 */
fun SwitchedTask(target: ObjectSerializer) = SwitchedTask("kotlin.Unit", 5, target)

package app.billing

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.google.android.gms.internal.play_billing.B_2

import kotlinx.coroutines.launch

import org.w3c.dom.Node

import app.analytics.Analytics
import app.core.CoreHolder
import app.export.PartialExportData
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
import app.support.attributeValue
import app.support.buildDescriptor
import app.support.childElement
import app.support.childText
import app.time.ExportTimestamp
import app.time.parseTimestamp
import app.util.argumentsOf
import app.watch.ConfirmOpenOnWatchDialog

// SwitchedTask's cases other than 0 (premium invitation), 2 (recommendations) and 3 (watch app), and its case-5
// constructor, out of the build: their types (watch dialog, serialization internals, XML import
// helpers) are not in the tree.
internal fun SwitchedTask.invokeOutOfBuild(): Any { return when(caseId) {
            1 -> {
                ((extra as ViewPager2).g0.b as ArrayList<Any?>).remove(target as PageChangeListener)
                Unit
            }
            4 -> {
                val v = extra as EnumSerializer<*>; val serialName = target as String
                val enums = v.values
                // Adds one element per enum constant, in the order v.values lists them.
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
                // Lowercasing applies only to enum descriptors, and only when the format enables
                // case-insensitive enums.
                val ignoreCase = c.settings.caseInsensitiveEnums && descriptor.kind() == SerialKind.ENUM

                namingStrategy(descriptor, c)
                for (index in 0..<descriptor.elementsCount()) {
                    val anns = descriptor.elementAnnotations(index)
                    // Aliases are read only when exactly one JsonAliases annotation is present.
                    // With none or several, no aliases are added.
                    val u = anns.filterIsInstance<JsonAliases>().let { if (it.size == 1) it[0] else null }
                    u?.names?.forEach { name ->
                        putName(d, descriptor, if (ignoreCase) name.lowercase() else name, index)
                    }
                    // The element's own name is registered only in case-insensitive mode, in
                    // lowercase.
                    val name = if (ignoreCase) descriptor.elementName(index).lowercase() else null
                    name?.let { putName(d, descriptor, it, index) }
                }

                // A map that ends up empty is replaced by emptyMap(), so the LinkedHashMap is
                // returned only when it holds names.
                d.ifEmpty { emptyMap() }
            }
            7 -> (extra as (Any?) -> Unit).invoke((target as ResultHolder).result)
            8 -> (extra as (Any?) -> Unit).invoke((target as PresenterHolder).presenter)
            9 -> {
                val xml = extra as Node
                // A missing or non-numeric lat or lon throws, but a bad elevation below only
                // becomes null.
                val lat = xml.attributeValue("lat").toDouble()
                val lon = xml.attributeValue("lon").toDouble()
                // A name of "-" is treated as no name.
                val name = xml.childText("name")?.takeIf { it != "-" }
                val time = xml.childText("time")?.let {
                    ExportTimestamp.parseTimestamp(it)
                }
                val elevation = xml.childText("ele")?.toDoubleOrNull()

                PartialExportData(lat, lon, name, time, elevation)
            }
            else -> {
                val xml = extra as Node
                // Throws IllegalArgumentException when Point or its coordinates text is absent.
                val point = requireNotNull(xml.childElement("Point"))
                val coordinates = requireNotNull(point.childText("coordinates"))
                // Coordinates are written as "longitude,latitude[,altitude]"
                val parts = coordinates.trim().split(",")
                // For "13.4,52.5,34", latitude is 52.5, longitude is 13.4 and altitude is 34.0.
                // Fewer than two parts throws IndexOutOfBoundsException.
                val latitude = parts[1].trim().toDouble()
                val longitude = parts[0].trim().toDouble()
                val altitude = parts.getOrNull(2)?.trim()?.toDoubleOrNull()
                val name = xml.childText("name")?.takeIf { it != "-" }
                val time = xml.childElement("TimeStamp")?.let {
                    // A TimeStamp element without a when child throws instead of giving a null
                    // time.
                    ExportTimestamp.parseTimestamp(requireNotNull(it.childText("when")))
                }

                PartialExportData(latitude, longitude, name, time, altitude)
            }
        }
    }
}

/**
 * Fixes case 5 with the serial name "kotlin.Unit".
 */
fun SwitchedTask(target: ObjectSerializer) = SwitchedTask("kotlin.Unit", 5, target)

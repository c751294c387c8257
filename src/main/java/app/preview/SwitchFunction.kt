/*
 * Implements one single-argument function whose body is chosen by the id given at construction, so
 * one class can serve many call sites. Each call casts the input to the type its branch expects.
 * It then either returns a derived value, such as a Boolean or a String, or changes the input in
 * place and returns Unit: it sets flags on a Json builder or a package on an Intent.
 */
package app.preview

import android.content.Intent
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import kotlin.time.Duration.Companion.minutes
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.json.JsonBuilder

/** Single-argument functions shared by several call sites; [id] selects the body. */
class SwitchFunction(val id: Int) : (Any?) -> Any? {

    /**
     * Each branch casts input to the type its id expects, and a wrong type throws
     * ClassCastException. Any other id (26: the maps app) takes the else branch; the ids whose types
     * are not in the build wait in SwitchFunctionOutOfBuild.kt.
     */
    override fun invoke(input: Any?): Any? = when (id) {
        // A failed Result and a success holding null both give false; Result.success(true) gives
        // true.
        0 -> ((input as Result<*>).getOrNull() as Boolean?) ?: false
        2 -> {
            input as Boolean
            Unit
        }
        3 -> (input as TextView).text.toString()
        4 -> {
            (input as JsonBuilder).ignoreUnknownKeys = true
            Unit
        }
        // A null input gives false, and so does any successful Result.
        5 -> (input as Result<*>?)?.isFailure == true
        6 -> {
            (input as JsonBuilder).ignoreUnknownKeys = true
            Unit
        }
        7 -> {
            input as OnBackPressedCallback
            Unit
        }
        8 -> {
            input as OnBackPressedCallback
            Unit
        }
        9 -> {
            // For example, Pair("a", 1) gives "(a=1)".
            val pair = input as Pair<*, *>
            "(" + pair.first + "=" + pair.second + ")"
        }
        10 -> {
            input as ClassSerialDescriptorBuilder
            Unit
        }
        11 -> {
            input as OnBackPressedCallback
            Unit
        }
        17 -> {
            // True only when the instant is less than one minute before now. A null instant gives
            // false, and so does one 90 seconds old.
            val instant = input as Instant?
            instant != null && Clock.System.now() - instant < 1.minutes
        }
        21 -> {
            val builder = input as JsonBuilder
            builder.isLenient = true
            builder.ignoreUnknownKeys = true
            Unit
        }
        22 -> {
            val builder = input as JsonBuilder
            builder.isLenient = true
            builder.ignoreUnknownKeys = true
            Unit
        }
        23 -> {
            val builder = input as JsonBuilder
            builder.ignoreUnknownKeys = true
            builder.isLenient = true
            Unit
        }
        24 -> {
            val builder = input as JsonBuilder
            builder.ignoreUnknownKeys = true
            builder.isLenient = true
            // Beyond what 21 to 23 set, this leaves null properties out when encoding.
            builder.explicitNulls = false
            Unit
        }
        else -> {
            (input as Intent).setPackage("com.google.android.apps.maps")
            Unit
        }
    }
}

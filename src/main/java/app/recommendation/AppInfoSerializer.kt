/*
 * Hand-written kotlinx.serialization serializer for ApiAppInfo as a structure of six nullable
 * strings. The descriptor fixes each field's index and name, and childSerializers lists their
 * element serializers in the same order. deserialize loops over decoded indices, filling locals
 * and a presence mask, and serialize writes the fields back by those same indices. The index
 * numbers in the descriptor, the when branches and the encode calls must stay aligned.
 */
package app.recommendation

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object AppInfoSerializer : GeneratedSerializer<ApiAppInfo> {

    /**
     * One nullable String serializer per descriptor element, in index order; the count has to
     * match the six elements declared below.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()

        return arrayOf(
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
        )
    }

    /**
     * The final argument 6 is the element count, and every element is added as not optional, which
     * matches the missing-field check in deserialize.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.quanoria.android.apps.recommendation.lib.android.more.ApiAppInfo", this, 6)
            .apply {
                addElement("domain", false)
                addElement("imageUrl", false)
                addElement("name", false)
                addElement("description", false)
                addElement("rating", false)
                addElement("firebaseUrl", false)
            }

    override fun deserialize(decoder: Decoder): ApiAppInfo {

        var domain: String? = null
        var imageUrl: String? = null
        var name: String? = null
        var description: String? = null
        var rating: String? = null
        var firebaseUrl: String? = null
        // bit mask of the fields that were present in the input
        var seen = 0

        // The index loop accepts fields in any order; because the current value is passed in as
        // the previous one, a field that appears twice ends up with the later value.
        decoder.beginStructure(descriptor).also {

            var reading = true
            while (reading) {
                when (val fieldIndex = it.decodeElementIndex(descriptor)) {
                    // Each branch stores its value and sets its own bit, from 0x01 for index 0 up
                    // to 0x20 for index 5.
                    0 -> {
                        domain = it.decodeNullableSerializableElement(descriptor, 0, String.serializer(), domain)
                        seen = seen or 0x01
                    }
                    1 -> {
                        imageUrl = it.decodeNullableSerializableElement(descriptor, 1, String.serializer(), imageUrl)
                        seen = seen or 0x02
                    }
                    2 -> {
                        name = it.decodeNullableSerializableElement(descriptor, 2, String.serializer(), name)
                        seen = seen or 0x04
                    }
                    3 -> {
                        description =
                            it.decodeNullableSerializableElement(descriptor, 3, String.serializer(), description)
                        seen = seen or 0x08
                    }
                    4 -> {
                        rating = it.decodeNullableSerializableElement(descriptor, 4, String.serializer(), rating)
                        seen = seen or 0x10
                    }
                    5 -> {
                        firebaseUrl =
                            it.decodeNullableSerializableElement(descriptor, 5, String.serializer(), firebaseUrl)
                        seen = seen or 0x20
                    }
                    // DECODE_DONE ends the loop, and any index outside 0..5 is rejected rather
                    // than skipped.
                    CompositeDecoder.DECODE_DONE -> reading = false
                    else -> throw UnknownFieldException(fieldIndex)
                }
            }
        }.endStructure(descriptor)

        // all six fields are required, even though their values may be null
        if (seen != 0x3f) throwMissingFieldException(seen, 0x3f, descriptor)

        // This is only reached when the mask equals 0x3f; for example, input without firebaseUrl
        // leaves the mask at 0x1f, and the check above throws instead.
        return ApiAppInfo(domain, imageUrl, name, description, rating, firebaseUrl)
    }


    /**
     * Encodes the six properties by descriptor index, handing null values to the encoder as nulls
     * rather than leaving them out.
     */
    override fun serialize(encoder: Encoder, value: ApiAppInfo) {

        encoder.beginStructure(descriptor).also {
            it.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.domain)
            it.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.imageUrl)
            it.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.name)
            it.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.description)
            it.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.rating)
            it.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.firebaseUrl)
        }.endStructure(descriptor)
    }
}

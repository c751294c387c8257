/*
 * An immutable descriptor built from a ClassSerialDescriptorBuilder. Element names, descriptors,
 * annotations and optional flags are copied into index-aligned arrays, and a name-to-index map
 * serves lookups by name. Equality and hashing use the serial name, the type parameters, the
 * element count and each element's descriptor name and kind.
 */
package app.serialization

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.CachedNames

/**
 * General-purpose implementation of [SerialDescriptor]
 */
@Suppress("INVISIBLE_MEMBER") // CachedNames
internal class SerialDescriptorImpl(
    override val serialName: String,
    override val kind: SerialKind,
    override val elementsCount: Int,
    typeParameters: List<SerialDescriptor>,
    builder: ClassSerialDescriptorBuilder
) : SerialDescriptor, CachedNames {
    override val serialNames: HashSet<String> = builder.elementNames.toHashSet()
    override val annotations: List<Annotation> = builder.annotations

    private val elementNames: Array<String> = builder.elementNames.toTypedArray()
    private val elementDescriptors: Array<SerialDescriptor> = builder.elementDescriptors.toTypedArray()
    private val elementAnnotations: Array<List<Annotation>> = builder.elementAnnotations.toTypedArray()
    private val elementOptionality: BooleanArray = builder.elementOptional.toBooleanArray()
    /**
     * If two elements share a name, associate keeps the last index for that name.
     */
    private val name2Index: Map<String, Int> = elementNames.withIndex().associate { it.value to it.index }
    private val typeParameterDescriptors: Array<SerialDescriptor> = typeParameters.toTypedArray()

    override fun getElementIndex(name: String): Int = name2Index[name] ?: CompositeEncoder.UNKNOWN_NAME

    override val isNullable: Boolean get() = false
    override val isInline: Boolean get() = false

    /**
     * The index accessors read the arrays directly, so an index outside 0 until the array size
     * throws.
     */
    override fun getElementName(index: Int): String = elementNames[index]
    override fun getElementAnnotations(index: Int): List<Annotation> = elementAnnotations[index]
    override fun getElementDescriptor(index: Int): SerialDescriptor = elementDescriptors[index]
    override fun isElementOptional(index: Int): Boolean = elementOptionality[index]

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is SerialDescriptorImpl -> false
        serialName != other.serialName -> false
        !typeParameterDescriptors.contentEquals(other.typeParameterDescriptors) -> false
        elementsCount != other.elementsCount -> false
        else -> (0 until elementsCount).all {
            getElementDescriptor(it).serialName == other.getElementDescriptor(it).serialName &&
                    getElementDescriptor(it).kind == other.getElementDescriptor(it).kind
        }
    }

    /**
     * Computed once on first use from fields that equals also checks, so equal descriptors share a
     * hash.
     */
    private val hashCode by lazy {
        serialName.hashCode() * 31 +
                elementsCount * 31 +
                typeParameterDescriptors.contentHashCode()
    }

    override fun hashCode(): Int =
        hashCode

    /**
     * For a class Point with two Int elements x and y, this gives "Point(x: kotlin.Int, y:
     * kotlin.Int)".
     */
    override fun toString(): String = (0 until elementsCount)
        .joinToString(", ", "$serialName(", ")") {
            "${getElementName(it)}: ${getElementDescriptor(it).serialName}"
        }
}

package app.support

import app.callbacks.Callback
import app.callbacks.Completion
import app.export.FailureResult
import app.export.PartialExportData
import app.export.SuccessResult
import app.export.TaskResult
import java.util.AbstractList
import java.util.ArrayList
import java.util.LinkedList
import kotlin.IllegalStateException as IllegalStateFailure
import org.w3c.dom.Element
import org.w3c.dom.Node

// The XML helpers of the GPX and KML import and export, moved out of BaseHelper's companion as
// top-level functions, the form their callers use (callers that name them otherwise import them
// under those names).

/** Returns the child nodes named {@code name}, or all child nodes when it is null. */
fun getChildNodesByName(
    node: Node,
    name: String?
): LinkedList<Node> {
    val children = LinkedList<Node>()
    val childCount = node.childNodes.length

    for (index in 0 until childCount) {
        val child = node.childNodes.item(index)
        val childName = child.nodeName

        // A null name also keeps text and comment nodes, whose nodeName is "#text" or
        // "#comment".
        if ((name == null || name == childName)) {
            children.add(child)
        }
    }

    return children
}

/** Returns the node followed by all of its descendants, recursively. */
fun getDescendants(node: Node): ArrayList<Node> {
    // Pre-order: each node comes before its subtree, and children keep document order.
    // Recursion depth equals the tree depth.
    val childrenRecursive = getChildNodesByName(node, null)
        .flatMapTo(ArrayList()) { getDescendants(it) }
    val descendants = ArrayList<Node>()
    descendants.add(node)
    descendants.addAll(childrenRecursive)
    return descendants
}

/** Runs the block and wraps its result, or the error it threw. */
fun runCatching(block: Completion): TaskResult =
    try {
        // The cast runs inside the try, so a block result of the wrong type becomes a
        // FailureResult. Errors are caught too, not only exceptions.
        SuccessResult(block() as PartialExportData)
    } catch (e: Throwable) {
        val failure = Result.failure<Any?>(e).exceptionOrNull() ?: throw IllegalStateFailure()
        FailureResult(failure)
    }

/** Returns the trimmed text of the named attribute; fails when it has no text or is blank. */
fun Node.getRequiredAttribute(name: String): String {
    // A missing attribute makes getNamedItem return null, which throws
    // NullPointerException here. A null or blank text reaches requireNotNull and throws
    // IllegalArgumentException instead.
    val value = attributes.getNamedItem(name).textContent?.trim()?.takeIf { it.isNotBlank() }
    return requireNotNull(value)
}

/** Returns the only child node of this node named {@code name}, or null if there is not exactly one. */
fun Node.getSingleChild(name: String): Node? =
    getChildren(name, false).let { if (it.size == 1) it[0] else null }

/** Returns the trimmed text of that single child node, or null when it is missing or blank. */
fun Node.getChildText(name: String): String? =
    getSingleChild(name)?.textContent?.trim()?.takeIf { it.isNotBlank() }

/**
 * Returns the child nodes of this node named {@code name}. When {@code recursive} is set,
 * the node itself and all of its descendants are searched.
 */
fun Node.getChildren(
    name: String?,
    recursive: Boolean
): AbstractList<Node> =
    if (recursive) {
        // Unlike the non-recursive branch, a null name is compared directly here and does
        // not match every node. The node itself is included in the search.
        getDescendants(this).filterTo(ArrayList()) { it.nodeName == name }
    } else {
        getChildNodesByName(this, name)
    }

/** Sets an XML attribute on the given element. */
fun Element.setAttr(name: String, value: String) =
    setAttribute(name, value)

/** Appends a new child element and passes it to the block. */
fun Element.appendElement(
    name: String,
    block: Callback
) {
    // The child is created from the same document and attached before the block runs, so
    // the block works on an attached element.
    val child = ownerDocument.createElement(name)
    appendChild(child)
    block(child)
}

/** Appends a new child element holding the given text. */
fun Element.appendTextElement(name: String, value: String) {
    val child = ownerDocument.createElement(name)
    appendChild(child)
    // The value goes in as a text node, so markup characters in it stay text and are not
    // parsed.
    child.appendChild(child.ownerDocument.createTextNode(value))
}


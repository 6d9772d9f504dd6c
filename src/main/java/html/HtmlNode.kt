/*
 * A text tree walked depth first, each node before its children. appendText adds only a node's own
 * text and never its children's.
 */
package html

import traversal.NodeVisitor

/** A node of an HTML tree: its own text and its children. */
class HtmlNode(val text: String, vararg val children: HtmlNode) {
    /** Visits this node, then its children depth first; [depth] counts levels below the start. */
    fun traverse(visitor: NodeVisitor, depth: Int = 0) {
        visitor.visit(this, depth)
        // Children are visited in the order given, each one level deeper than its parent.
        children.forEach { it.traverse(visitor, depth + 1) }
    }
}

object HtmlElement {
    fun appendText(node: HtmlNode, sb: StringBuilder) {
        sb.append(node.text)
    }
}

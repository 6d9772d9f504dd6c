/*
 * Receives each visited HtmlNode together with that node's depth.
 */
package traversal

import html.HtmlNode

interface NodeVisitor {
    fun visit(node: HtmlNode, depth: Int)
}

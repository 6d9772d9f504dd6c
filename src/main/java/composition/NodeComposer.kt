/*
 * Records keys in call order, duplicates included. applied keeps one item per key, and the latest
 * call wins.
 */
package composition

/** Records keys, then applies keys with their items. */
class NodeComposer {
    val recorded = ArrayList<Int>()
    val applied = LinkedHashMap<Int, Any>()

    fun recordKey(key: Int) {
        recorded.add(key)
    }

    fun applyKey(key: Int, item: Any) {
        applied[key] = item
    }
}

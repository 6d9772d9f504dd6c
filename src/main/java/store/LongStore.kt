/*
 * Table is a plain HashMap from Long keys to Long values.
 */
package store

class LongStore {
    /** Long values by Long key. */
    class Table : HashMap<Long, Long>()
}

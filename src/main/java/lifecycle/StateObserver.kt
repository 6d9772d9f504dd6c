/*
 * A single-method observer that is called with each new state value, which may be null.
 */
package lifecycle

/** Gets each new value of an observed state. */
interface StateObserver {
    fun onChanged(value: Any?)
}

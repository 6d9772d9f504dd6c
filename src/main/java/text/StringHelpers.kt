/*
 * Appends value then suffix to sb, which keeps them, and returns the builder's full text.
 */
package text

object StringHelpers {
    @JvmStatic
    fun appendAndBuild(sb: StringBuilder, value: Int, suffix: String): String = sb.append(value).append(suffix).toString()
}

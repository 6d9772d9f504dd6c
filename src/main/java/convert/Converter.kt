/*
 * Maps package info to the name, version name and long version code that Dart receives.
 */
package convert

import android.content.pm.PackageInfo

object Converter {
    /** The package info as the map Dart receives. */
    @JvmStatic
    fun convert(info: PackageInfo): Map<String, Any?> =
        mapOf("packageName" to info.packageName, "versionName" to info.versionName, "versionCode" to info.longVersionCode)
}

/*
 * Exposes the supported feature names as strings, plus the statics and converter boundary objects,
 * either of which may be null.
 */
package webkit

import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

/** A WebView provider factory as the app sees it. */
interface ProviderFactory {
    fun getSupportedFeatures(): Array<String>
    fun getStatics(): StaticsBoundaryInterface?
    fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface?
}

// Stand-in for the WebView support library's statics boundary interface (androidx.webkit's boundary API).
package org.chromium.support_lib_boundary;

/**
 * Declares no methods, unlike the library interface.
 */
public interface StaticsBoundaryInterface {}

// Stand-in for the WebView support library's provider-factory boundary interface (androidx.webkit's boundary API).
package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

/**
 * Lacks the library's other methods, such as createWebView.
 */
public interface WebViewProviderFactoryBoundaryInterface {
    String[] getSupportedFeatures();

    InvocationHandler getStatics();

    InvocationHandler getWebkitToCompatConverter();
}

/*
 * Presents a delegate object as a ProviderFactory, keeping it in an untyped field set by one of
 * three constructors. The three interface methods each cast the delegate to
 * WebViewProviderFactoryBoundaryInterface, so only an adapter built with that constructor can
 * answer them. The other constructors store a SessionRollouts or a copied set, which would fail
 * those casts.
 */
package app.dispatch;

import java.util.HashSet;
import java.util.List;

import boundary.BoundaryCasts;

import rollouts.SessionRollouts;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

import webkit.ProviderFactory;

// Exposes a WebView provider factory through the boundary interfaces.
public final class WebViewProviderAdapter implements ProviderFactory
{
    public Object delegate;

    public WebViewProviderAdapter(WebViewProviderFactoryBoundaryInterface delegate) {

        this.delegate = delegate;
    }

    public WebViewProviderAdapter(SessionRollouts delegate) {
        this.delegate = delegate;
    }

    public WebViewProviderAdapter(List list) {
        super();
        // Copying into a HashSet drops duplicate list entries and detaches the set from later
        // changes to the list.
        this.delegate = new HashSet(list);
    }

    @Override
    public final String[] getSupportedFeatures() {
        return ((WebViewProviderFactoryBoundaryInterface) this.delegate).getSupportedFeatures();
    }

    @Override
    public final StaticsBoundaryInterface getStatics() {
        Object factory = this.delegate;
        // The delegate's returned object is converted by BoundaryCasts into a typed
        // StaticsBoundaryInterface view.
        return (StaticsBoundaryInterface) BoundaryCasts.castTo(StaticsBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) factory).getStatics());
    }

    @Override
    public final WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        Object factory = this.delegate;
        // The same conversion yields a typed converter interface from the delegate's result.
        return (WebkitToCompatConverterBoundaryInterface) BoundaryCasts.castTo(WebkitToCompatConverterBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) factory).getWebkitToCompatConverter());
    }
}

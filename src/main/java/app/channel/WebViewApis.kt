/*
 * Supplies the plugin-side WebView pieces. These are a lookup of asset paths under flutter_assets,
 * marker types for the WebView APIs, and a WebViewClient. The client's URL-override answer is a
 * settable flag, and its load errors go to a task runnable that carries the Dart-side API.
 * EmptyCallback is the no-op reply for calls to Dart whose result is ignored.
 */
package app.channel

import android.content.res.AssetManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.dispatch.TaskRunnable
import webview.PigeonApiRegistrar
import webview.ProxyRegistrar
import webview.WebResourceErrorCompat

/** The app's assets as Flutter lays them out. */
class FlutterAssetManager(@JvmField val assetManager: AssetManager) {
    /** The lookup path of the Flutter asset [name]. */
    fun getAssetFilePathByName(name: String) = "flutter_assets/$name"
}

class CookieManagerApi
class WebViewClientArgs
class ViewApi
interface WebChromeClientApi
interface WebViewClientHostApi

interface WebViewClientApi {
    val registrar: ProxyRegistrar
}

interface WebViewClientFlutterApi {
    /** An instance that must be destroyed when it is removed. */
    interface Disposable {
        fun destroy()
    }
}

/** The WebViewClient the plugin creates; request errors go to Dart through [flutterApi]. */
open class FlutterWebViewClient(@JvmField val flutterApi: WebViewClientFlutterApiImpl) : WebViewClient() {
    /**
     * Every URL load gets this same answer. False lets the WebView load the URL itself; true stops
     * it.
     */
    var returnValueForShouldOverrideUrlLoading = false

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?) = returnValueForShouldOverrideUrlLoading

    /**
     * The platform error is wrapped in WebResourceErrorCompat first. The runnable runs at once, on
     * the thread that reported the error.
     */
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) =
        TaskRunnable(this, view, request, WebResourceErrorCompat(error), 2).run()
}

/** The Dart side of a client: [pigeonRegistrar] is the plugin that reaches it. */
class WebViewClientFlutterApiImpl(@JvmField val pigeonRegistrar: PigeonApiRegistrar)

/** The callback of a call to Dart that wants nothing back. */
object EmptyCallback : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {}
}

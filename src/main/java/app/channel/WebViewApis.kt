package app.channel

import android.content.res.AssetManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.dispatch.TaskRunnable
import webview.ProxyRegistrar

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

object w1_2 {
    /** The WebViewClient the plugin creates; request errors go to Dart through [b]. */
    open class a_2(@JvmField val b: e1_2) : WebViewClient() {
        var returnValueForShouldOverrideUrlLoading = false

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?) = returnValueForShouldOverrideUrlLoading

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) =
            TaskRunnable(this, view, request, y4.a_2(error), 2).run()
    }
}

/** The Dart side of a client: [a] is the plugin that reaches it. */
class e1_2(@JvmField val a: se.g_2)

open class f1_2 : se.g_2()

/** The callback of a call to Dart that wants nothing back. */
class p_2 : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {}

    companion object {
        @JvmField
        val e = p_2()
    }
}

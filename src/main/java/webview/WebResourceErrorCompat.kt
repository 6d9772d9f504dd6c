package webview

import android.webkit.WebResourceError

/** A web resource error, as sent to Dart. */
class WebResourceErrorCompat(@JvmField val error: WebResourceError)

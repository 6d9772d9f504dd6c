package y4

import android.webkit.WebResourceError

/** A web resource error, as sent to Dart. */
class a_2(@JvmField val error: WebResourceError)

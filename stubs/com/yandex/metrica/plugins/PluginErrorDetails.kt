// Stand-in for the analytics SDK's plugin error details (not served by any registry here).
package com.yandex.metrica.plugins

data class PluginErrorDetails(val exceptionClass: String?, val message: String?, val stacktrace: List<String>)

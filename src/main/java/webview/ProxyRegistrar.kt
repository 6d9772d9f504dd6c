/*
 * Attaches the webview plugin to a messenger. onAttachedToEngine stores the messenger, builds the
 * client and chrome proxies once, and registers one handler per channel name. Each handler pairs a
 * target object with a kind number through one of three channel and handler class pairs.
 * onDetachedFromEngine removes every handler under PREFIX and closes the shared InstanceManager,
 * after which checkOpen throws. InstanceManager maps identifiers to instances both weakly and
 * strongly, and the proxy classes tie the client, chrome client, Dart object and storage APIs back
 * to this registrar.
 */
package webview

import android.os.Build
import android.webkit.WebChromeClient
import app.channel.CookieManagerApi
import app.channel.ViewApi
import app.channel.WebChromeClientApi
import app.channel.WebViewClientApi
import app.channel.WebViewClientArgs
import app.channel.WebViewClientHostApi
import app.channel.FlutterWebViewClient
import app.channel.WebViewClientFlutterApiImpl
import app.plugin.PluginLifecycle
import app.plugin.PluginLifecycle.PluginBinding
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/** The webview plugin: its host calls on the messenger, and the instances they share. */
class ProxyRegistrar : PigeonApiRegistrar(), PluginLifecycle {
    /**
     * One InstanceManager is shared by every handler registered below that takes this registrar or
     * the manager itself.
     */
    val instanceManager = InstanceManager()

    /**
     * True when the device API level is at least version; for example, 24 on a device at SDK 24
     * gives true.
     */
    fun sdkIsAtLeast(version: Int) = Build.VERSION.SDK_INT >= version

    override fun onAttachedToEngine(binding: PluginBinding) {
        val m = binding.messenger
        // The messenger is stored first, so the inherited lateinit is ready before any handler
        // below can receive a message.
        binaryMessenger = m
        val client = WebViewClientProxyApi(this)
        val chrome = WebChromeClientProxyApi()
        // The three helpers differ only in their channel and handler classes. The same kind
        // number, such as 13, can appear under two helpers, because the classes differ.
        fun mh(name: String, target: Any, kind: Int) =
            channel.PigeonMessageChannel(m, name).setMessageHandler(app.channel.MessageHandler(target, kind))
        fun cmh(name: String, target: Any, kind: Int) =
            messaging.PigeonMessageChannel(m, name).setMessageHandler(bridge.ChannelMessageHandler(target, kind))
        fun bmh(name: String, target: Any, kind: Int) =
            channel.MessageChannel(m, name).setMessageHandler(bridge.MessageHandler(target, kind))
        mh(REMOVE_INSTANCE, instanceManager, 11)
        mh(SET_COOKIE, CookieManagerApi(), 12)
        mh(LIST_ASSETS, client, 13)
        mh(USE_HTTP_AUTH, WebViewClientArgs(), 14)
        mh(SCROLL_BY, ViewApi(), 15)
        mh(CHROME_SET_ENABLED, chrome, 16)
        // The single client proxy built above answers NEW_CLIENT, LIST_ASSETS and
        // SET_OVERRIDE_RETURN, so all three share its state.
        mh(NEW_CLIENT, client, 10)
        cmh(CLEAR_INSTANCES, instanceManager, 13)
        cmh(REMOVE_ALL_COOKIES, this, 14)
        cmh(NEW_DART_OBJECT, DartObjectProxyApi(this), 15)
        cmh(ASSET_PATH, this, 16)
        cmh(HTTP_AUTH_CANCEL, this, 17)
        cmh(GRANT, this, 18)
        cmh(SCROLL_POSITION, this, 19)
        cmh(CHROME_SET_ACCEPT_THIRD_PARTY, chrome, 20)
        cmh(SET_OVERRIDE_RETURN, client, 21)
        bmh(ACCEPT_THIRD_PARTY, this, 18)
        bmh(HTTP_AUTH_PROCEED, this, 19)
        bmh(DENY, this, 20)
        bmh(CHROME_SET_E, chrome, 21)
        bmh(WEB_STORAGE, WebStorageApi(this), 22)
    }

    override fun onDetachedFromEngine(binding: PluginBinding) {
        // Every channel name starts with PREFIX, so this one call clears all of this plugin's
        // handlers.
        binding.messenger.removeHandlers(PREFIX)
        // Once closed is set, checkOpen throws IllegalStateException on any later use of the
        // manager.
        instanceManager.closed = true
    }

    companion object {
        /**
         * The trailing dot is part of the prefix, so each constant below is the prefix joined
         * directly to an API and method name.
         */
        const val PREFIX = "dev.flutter.pigeon.webview_flutter_android."
        const val REMOVE_INSTANCE = PREFIX + "InstanceManager.remove"
        const val CLEAR_INSTANCES = PREFIX + "InstanceManager.clear"
        const val SET_COOKIE = PREFIX + "CookieManager.setCookie"
        const val REMOVE_ALL_COOKIES = PREFIX + "CookieManager.removeAllCookies"
        const val ACCEPT_THIRD_PARTY = PREFIX + "CookieManager.setAcceptThirdPartyCookies"
        const val LIST_ASSETS = PREFIX + "FlutterAssetManager.list"
        const val ASSET_PATH = PREFIX + "FlutterAssetManager.getAssetFilePathByName"
        const val USE_HTTP_AUTH = PREFIX + "HttpAuthHandler.useHttpAuthUsernamePassword"
        const val HTTP_AUTH_CANCEL = PREFIX + "HttpAuthHandler.cancel"
        const val HTTP_AUTH_PROCEED = PREFIX + "HttpAuthHandler.proceed"
        const val GRANT = PREFIX + "PermissionRequest.grant"
        const val DENY = PREFIX + "PermissionRequest.deny"
        const val SCROLL_BY = PREFIX + "View.scrollBy"
        const val SCROLL_POSITION = PREFIX + "View.getScrollPosition"
        const val CHROME_SET_ENABLED = PREFIX + "WebChromeClient.setEnabled"
        const val CHROME_SET_ACCEPT_THIRD_PARTY = PREFIX + "WebChromeClient.setAcceptThirdPartyCookies"
        const val CHROME_SET_E = PREFIX + "WebChromeClient.setE"
        const val NEW_CLIENT = PREFIX + "WebViewClient.create"
        const val SET_OVERRIDE_RETURN = PREFIX + "WebViewClient.setReturnValueForShouldOverrideUrlLoading"
        const val REQUEST_ERROR = PREFIX + "WebViewClient.onReceivedRequestErrorCompat"
        const val NEW_DART_OBJECT = PREFIX + "DartObject.create"
        const val WEB_STORAGE = PREFIX + "WebStorage.instance"
    }
}

/** The instances Dart and the host share, by identifier: held strongly until removed. */
class InstanceManager {
    /**
     * The map is keyed weakly by the instance itself, so the lookup from instance to identifier
     * uses the instance's equals and hashCode and does not keep the instance alive.
     */
    val identifiers = WeakHashMap<Any, Long>()
    val weakInstances = HashMap<Long, WeakReference<Any>>()
    /**
     * This strong entry keeps the instance reachable, so its weak references stay set until the
     * entry is removed.
     */
    val strongInstances = HashMap<Long, Any>()
    /**
     * WeakReference compares by identity, so only the reference object created in
     * addDartCreatedInstance finds its identifier here.
     */
    val weakReferencesToIdentifiers = HashMap<WeakReference<Any>, Long>()

    /** Set once the plugin is detached. */
    var closed = false

    fun checkOpen() = check(!closed) { "InstanceManager has stopped." }

    /**
     * One WeakReference is shared by weakInstances and weakReferencesToIdentifiers. Reusing an
     * identifier overwrites its weak and strong entries.
     */
    fun addDartCreatedInstance(instance: Any, identifier: Long) {
        val ref = WeakReference(instance)
        identifiers[instance] = identifier
        weakInstances[identifier] = ref
        weakReferencesToIdentifiers[ref] = identifier
        strongInstances[identifier] = instance
    }

    /**
     * Returns null for an unknown identifier or a collected referent. While the strong entry
     * remains, the instance is always returned.
     */
    fun getInstance(identifier: Long): Any? = weakInstances[identifier]?.get()
}

/**
 * Both client classes build their Flutter API from this registrar, chosen by SDK level as their
 * comments state.
 */
class WebViewClientProxyApi(override val registrar: ProxyRegistrar) : WebViewClientHostApi, WebViewClientApi {
    /** The client created below SDK 24. */
    class ClientImpl(api: WebViewClientProxyApi) : FlutterWebViewClient(WebViewClientFlutterApiImpl(api.registrar))

    /** The client created on SDK 24 and up. */
    class CompatClientImpl(api: WebViewClientProxyApi) : FlutterWebViewClient(WebViewClientFlutterApiImpl(api.registrar))
}

class WebChromeClientProxyApi : WebChromeClientApi {
    class WebChromeClientImpl : WebChromeClient() {
        /**
         * All three flags start false until a handler sets them.
         */
        var enabled = false
        var e = false
        var acceptThirdPartyCookies = false
    }
}

interface DartObjectApi

class DartObjectProxyApi(val registrar: ProxyRegistrar) : DartObjectApi {
    /** The object a Dart-side constructor creates. */
    class CreatedObject(val api: DartObjectProxyApi)
}

class WebStorageApi(val registrar: ProxyRegistrar)

/**
 * The scroll offsets, held as Long.
 */
data class ScrollPosition(val x: Long, val y: Long)

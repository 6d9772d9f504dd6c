/*
 * Adapts one target object to many callback interfaces: each interface method casts `target` to
 * the type that method expects and forwards the call, so a target of the wrong type fails with a
 * ClassCastException at call time. `kind` is read only by `transfer` and `onMessage`, where it
 * picks the branch. In `onMessage`, each branch takes its arguments by position from the incoming
 * list, calls the target or the objects passed in, and answers through `reply` with a list holding
 * either the result or the wrapped error. No state is kept beyond the two constructor values.
 */
package bridge

import android.graphics.ColorSpace
import android.util.Log
import android.view.ViewConfiguration
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.PermissionRequest
import android.webkit.WebStorage
import android.webkit.WebView

import async.TaskRunnable

import billing.BillingMessages
import billing.BillingTranslator

import callbacks.Completion

import channel.MessageChannel

import colorspace.CurveParams
import colorspace.TransferFunction

import convert.Converter

import core.CoreMessages
import core.CorePlugin

import db.DeferredHolder

import deferred.Deferred
import deferred.DeferredHandler
import deferred.EmptyDeferred

import html.HtmlElement
import html.HtmlNode

import info.InfoApi
import info.InfoMessages

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin

import keyboard.KeyboardManager

import keyevents.KeyEvents

import kotlin.math.pow

import okhttp3.Call
import okhttp3.EventListener

import org.json.JSONException
import org.json.JSONObject

import persistence.Records

import pigeon.PigeonMessages

import platform.PlatformApi
import platform.PlatformMessages
import platform.Receiver

import prefs.PrefsPlugin as PreferencesApi
import preferences.PreferencesMessages

import provider.Provider

import services.ServiceVersion

import sessions.SessionEvent
import sessions.SessionEvents

import settings.SettingEntry

import storage.StorageApi
import storage.StorageMessages

import sync.SyncGuard

import tasks.CompletionSource

import transport.Transformer

import traversal.NodeVisitor

import upload.Uploader

import webview.WebChromeClientProxyApi
import webview.WebStorageApi

// One shared callback class; `kind` selects which behaviour applies where an interface has several.
class MessageHandler(val target: Any, val kind: Int) :
  TransferFunction,
  Transformer,
  Completion.Listener,
  SyncGuard.CriticalSection,
  Deferred,
  Provider,
  KeyEvents.ResponseHandler,
  MessageChannel.Reply,
  MessageChannel.Handler,
  Receiver.Listener,
  EventListener.Factory,
  NodeVisitor {

  /**
   * Converts the billing result with `BillingTranslator` and hands it to the target's success
   * callback.
   */
  fun sendResult(result: com.android.billingclient.api.BillingResult) {
    (target as BillingMessages.ResultCallback).success(BillingTranslator.fromBillingResult(result))
  }

  override fun transfer(x: Double): Double {
    when (kind) {
      0 -> return ColorSpaceCurves.evaluate(target as ColorSpace, x)

      else -> {
        // The else branch inverts a two-piece curve. With a=2, b=0.5, c=0.1, d=4 and e=0.05, the
        // threshold is e·d = 0.2. x=0.49 takes the power branch: (0.49^(1/2) − 0.1)/0.5 = (0.7 −
        // 0.1)/0.5 = 1.2. x=0.1 takes the linear branch: 0.1/4 = 0.025.
        val params      = target as CurveParams
        val slope       = params.b
        val value       = x
        val offset      = params.c
        val threshold   = params.e
        val linearSlope = params.d

        // The threshold is compared in output units (e·d), not against `e` alone, because the
        // linear branch divides by `d`.
        return if (value >= threshold * linearSlope) {
          (value.pow(1.0 / params.a) - offset) / slope
        }
        else {
          value / linearSlope
        }
      }
    }
  }

  override fun visit(node: HtmlNode, depth: Int) {
    // `depth` is ignored, so the target StringBuilder receives each visited node's text in
    // visiting order.
    HtmlElement.appendText(node, target as StringBuilder)
  }

  override fun create(call: Call): EventListener {
    // Every call gets the same listener instance, so one listener receives the events of all
    // calls.
    return target as EventListener
  }

  override fun whenAvailable(handler: DeferredHandler) {
    val holder = target as DeferredHolder

    // Holding the holder's lock makes the placeholder check and the registration one step against
    // other code that synchronizes on the same holder.
    synchronized(holder) {
      // Handlers registered before the real delegate arrives are remembered.
      if (holder.delegate is EmptyDeferred) {
        holder.handlers.add(handler)
      }
      // The handler is passed to the current delegate whether or not it was recorded above.
      holder.delegate.whenAvailable(handler)
    }
  }

  override fun get(): Any {
    // The Int velocity is returned boxed as Any.
    return (target as ViewConfiguration).scaledMaximumFlingVelocity
  }

  override fun apply(value: Any?): Any {
    val event   = value as SessionEvent
    // The event is encoded to a string first; the returned bytes are that string in UTF-8.
    val encoded = SessionEvents.SESSION_EVENT_ENCODER.encode(event)

    Log.d("EventGDTLogger", "Session Event Type: " + event.eventType.name)

    return encoded.toByteArray(Charsets.UTF_8)
  }

  override fun onMessage(message: Any?, reply: MessageChannel.Reply) {
    when (kind) {
      11 -> {
        val api      = target as CoreMessages.HostApi
        val list     = ArrayList<Any?>()
        // The name comes from the first element of the argument list and may be null.
        val name     = (message as ArrayList<*>)[0] as String?
        val callback = CoreMessages.HostApi.ResultReply(list, reply)
        val plugin   = api as CorePlugin
        val source   = CompletionSource<Any?>()

        // The lookup runs on the shared cached thread pool and completes `source`;
        // `listenToResponse` then turns that completion into the reply through `callback`.
        FlutterFirebasePlugin.cachedThreadPool.execute(TaskRunnable(name, source, 13))
        plugin.listenToResponse(source, callback)
      }

      13 -> {
        val api  = target as PlatformMessages.HostApi
        var list = ArrayList<Any?>()

        try {
          // On success the list holds the single result at index 0. On a throw it is replaced by
          // the wrapped error list.
          list.add(0, (api as PlatformApi).fetch())
        }
        catch (throwable: Throwable) {
          list = PlatformMessages.wrapError(throwable)
        }

        (reply as MessageChannel.IncomingHandler.IncomingReply).reply(list)
      }

      15 -> {
        val api  = target as InfoMessages.HostApi
        var list = ArrayList<Any?>()

        try {
          list.add(0, Converter.convert((api as InfoApi).data))
        }
        catch (throwable: Throwable) {
          list = InfoMessages.wrapError(throwable)
        }

        (reply as MessageChannel.IncomingHandler.IncomingReply).reply(list)
      }

      16 -> {
        val api   = target as PreferencesMessages.HostApi
        var list  = ArrayList<Any?>()
        val args  = message as ArrayList<*>

        val key   = args[0] as String?
        val value = args[1] as Double?

        try {
          val prefs = api as PreferencesApi
          // A null `value` throws here. The catch below turns that into an error reply instead of
          // a crash.
          val text  = value!!.toString()

          // The stored string is a fixed prefix followed by the double's `toString()`. `commit()`
          // writes synchronously, and its Boolean outcome becomes the reply.
          list.add(0, prefs.preferences.edit().putString(key, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu" + text).commit())
        }
        catch (throwable: Throwable) {
          list = PreferencesMessages.wrapError(throwable)
        }

        (reply as MessageChannel.IncomingHandler.IncomingReply).reply(list)
      }

      17 -> {
        val api     = target as StorageMessages.HostApi
        var list    = ArrayList<Any?>()
        val args    = message as ArrayList<*>

        val name    = args[0] as String?
        val flag    = args[1] as Boolean?
        val options = args[2] as StorageMessages.StoreOptions?
        val filter  = args[3] as StorageMessages.ListFilter?

        try {
          // All four arguments may be null and are passed to `query` unchanged.
          list.add(0, (api as StorageApi).query(name, flag, options, filter))
        }
        catch (throwable: Throwable) {
          list = StorageMessages.wrapError(throwable)
        }

        (reply as MessageChannel.IncomingHandler.IncomingReply).reply(list)
      }

      18 -> {
        val args    = message as List<*>

        val manager = args[0] as CookieManager
        val view    = args[1] as WebView
        val accept  = args[2] as Boolean

        // The web-view branches reply with `wrapResult(null)` on success, since the calls they
        // make return nothing.
        val result: List<Any?> = try {
          manager.setAcceptThirdPartyCookies(view, accept)
          PigeonMessages.wrapResult(null)
        }
        catch (throwable: Throwable) {
          PigeonMessages.wrapError(throwable)
        }

        (reply as MessageChannel.IncomingHandler.IncomingReply).reply(result)
      }

      19 -> {
        val args = message as List<*>

        val httpAuthHandler = args[0] as HttpAuthHandler

        val username = args[1] as String
        val password = args[2] as String

        val result: List<Any?> = try {
          httpAuthHandler.proceed(username, password)
          PigeonMessages.wrapResult(null)
        }
        catch (throwable: Throwable) {
          PigeonMessages.wrapError(throwable)
        }

        (reply as MessageChannel.IncomingHandler.IncomingReply).reply(result)
      }

      20 -> {
        // The request is always denied here; no argument selects a grant.
        val permissionRequest = (message as List<*>)[0] as PermissionRequest

        val result: List<Any?> = try {
          permissionRequest.deny()
          PigeonMessages.wrapResult(null)
        }
        catch (throwable: Throwable) {
          PigeonMessages.wrapError(throwable)
        }

        (reply as MessageChannel.IncomingHandler.IncomingReply).reply(result)
      }

      21 -> {
        val args   = message as List<*>

        val client = args[0] as WebChromeClientProxyApi.WebChromeClientImpl
        val value  = args[1] as Boolean

        val result: List<Any?> = try {
          // Stores the Boolean from the message in the client's `e` field.
          client.e = value
          PigeonMessages.wrapResult(null)
        }
        catch (throwable: Throwable) {
          PigeonMessages.wrapError(throwable)
        }

        (reply as MessageChannel.IncomingHandler.IncomingReply).reply(result)
      }

      else -> {
        val api        = target as WebStorageApi
        // The Dart-side identifier is registered for the `WebStorage` singleton, so every such
        // message maps a new identifier to the same instance.
        val identifier = (message as List<*>)[0] as Long

        val result: List<Any?> = try {
          api.registrar.instanceManager.addDartCreatedInstance(WebStorage.getInstance(), identifier)
          PigeonMessages.wrapResult(null)
        }
        catch (throwable: Throwable) {
          PigeonMessages.wrapError(throwable)
        }

        (reply as MessageChannel.IncomingHandler.IncomingReply).reply(result)
      }
    }
  }

  override fun onComplete(success: Boolean) {
    val source      = target as String
    val versionCode = ServiceVersion.CODE

    // On failure nothing happens.
    if (success) {
      try {
        val entry = SettingEntry(source)

        // A record is written only when both parts parsed as non-null. Any exception from parsing
        // or writing is swallowed, so a bad entry is silently skipped.
        if (entry.primary != null && entry.secondary != null) {
          Records.write(entry.name, entry.toString())
        }
      }
      catch (_: Exception) {
      }
    }
  }

  override fun reply(obj: Any?) {
    val handler = target as KeyEvents.ResponseHandler

    // Defaults to not handled. A null reply, or a JSON object without a Boolean "handled", reports
    // false. The handler's target is itself a MessageHandler, whose own target receives the
    // result.
    var flag = false;

    if (obj != null) {
      try {
        flag = (obj as JSONObject).getBoolean("handled")
      }
      catch (f: JSONException) {
        Log.e("KeyEventChannel", "Unable to unpack JSON message: " + f)
      }
    }

    (((handler as MessageHandler).target as KeyboardManager.Responder.Callback) as KeyboardManager.PendingEvent.Callback).onHandled(flag)
  }

  /**
   * Passes the string unchanged to the target receiver.
   */
  override fun onReceive(str: String) {
    (target as Receiver).receive(str)
  }

  override fun execute(): Any? {
    (target as Uploader).metricsStore.reset()
    // The reset has no result, so the critical section returns null.
    return null
  }
}

/*
 * Sends proxy-API messages through app.call, on channel names taken from ProxyRegistrar's
 * companion C, and checks the effect on real or fake platform objects. It covers cookies, HTTP
 * auth, permission requests, the instance manager's bookkeeping, scrolling and assets, chrome
 * flags, error callbacks to Dart and the provider adapter. The assertions rely on the objects sent
 * arriving at the handlers as the same instances. Replies are lists: [value] or [null] on success,
 * and otherwise the exception's class name first with its text second.
 */
package webview

import android.content.res.AssetManager
import android.net.Uri
import android.view.View
import android.webkit.*
import app.channel.*
import app.dispatch.WebViewProviderAdapter
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowArscAssetManager14
import testing.*
import webview.ProxyRegistrar.Companion as C
import java.io.IOException
import java.lang.reflect.*

@Implements(AssetManager::class)
class UnreadableAssets : ShadowArscAssetManager14() {
  // Replaces AssetManager.list so every listing throws an IOException naming the path; only the
  // test annotated with this shadow uses it.
  @Implementation
  protected fun list(path: String): Array<String> = throw IOException("unreadable $path")
}

@RunWith(RobolectricTestRunner::class)
class WebViewPluginTest {
  private val app = startApp()
  /**
   * The registered ProxyRegistrar's instance manager, used to look up objects created by
   * identifier.
   */
  private val im = app.plugins.filterIsInstance<ProxyRegistrar>()[0].instanceManager
  private val ok = listOf(null)
  private fun send(ch: String, vararg a: Any?) = app.call(ch, a.toList()) as List<*>

  class Auth : HttpAuthHandler() {
    var did = ""
    override fun useHttpAuthUsernamePassword() = true
    override fun proceed(u: String, p: String) { did = "$u:$p" }
    override fun cancel() { did = "cancel" }
  }

  class Perm : PermissionRequest() {
    var answer: List<String>? = null
    override fun getOrigin(): Uri = Uri.EMPTY
    override fun getResources() = arrayOf("cam")
    /**
     * require makes granting anything that is not in getResources throw IllegalArgumentException,
     * which comes back as the error reply.
     */
    override fun grant(r: Array<String>) { require(r.all { it in resources }); answer = r.toList() }
    override fun deny() { answer = listOf() }
  }

  @Test fun cookies() {
    var third: WebView? = null
    // A RoboCookieManager subclass, so cookie storage is real while the third-party call is
    // captured.
    val cm = object : RoboCookieManager() {
      override fun setAcceptThirdPartyCookies(v: WebView, a: Boolean) { if (a) third = v }
    }
    val view = WebView(app)
    val u = "https://a.test"
    assertEquals(ok, send(C.SET_COOKIE, cm, u, "k=v"))
    assertEquals("k=v", cm.getCookie(u))
    assertEquals(ok, send(C.ACCEPT_THIRD_PARTY, cm, view, true))
    assertSame(view, third)
    assertEquals(listOf(true), send(C.REMOVE_ALL_COOKIES, cm))
    assertNull(cm.getCookie(u))
    // ":x" gives a URL with a non-numeric port, which is expected to fail as
    // IllegalArgumentException.
    assertEquals("IllegalArgumentException", send(C.SET_COOKIE, cm, "$u:x", "k=v")[0])
  }

  @Test fun authAndPermissions() {
    val auth = Auth()
    val perm = Perm()
    assertEquals(listOf(true), send(C.USE_HTTP_AUTH, auth))
    send(C.HTTP_AUTH_PROCEED, auth, "u", "p")
    assertEquals("u:p", auth.did)
    send(C.HTTP_AUTH_CANCEL, auth)
    assertEquals("cancel", auth.did)
    assertEquals(ok, send(C.GRANT, perm, listOf("cam")))
    assertEquals(listOf("cam"), perm.answer)
    send(C.DENY, perm)
    assertEquals(listOf<String>(), perm.answer)
    assertEquals("IllegalArgumentException", send(C.GRANT, perm, listOf("mic"))[0])
  }

  @Test fun instances() {
    assertEquals(ok, send(C.NEW_CLIENT, 1L))
    val client = im.getInstance(1L) as WebViewClientProxyApi.CompatClientImpl
    send(C.SET_OVERRIDE_RETURN, client, true)
    assertTrue(client.shouldOverrideUrlLoading(WebView(app), "https://a.test"))
    val err = send(C.SET_OVERRIDE_RETURN, WebViewClient(), true)
    assertEquals("IllegalStateException", err[0])
    assertTrue("$err".contains("doesn't support setting the returnValue"))
    send(C.NEW_DART_OBJECT, 2L)
    assertTrue(im.getInstance(2L) is DartObjectProxyApi.CreatedObject)
    send(C.WEB_STORAGE, 3L)
    assertTrue(im.getInstance(3L) is WebStorage)
    var held = false
    im.addDartCreatedInstance(object : WebViewClientFlutterApi.Disposable {
      // Runs when the instance is destroyed and records whether 4 was still strongly held at that
      // moment. This proves destruction happens before the strong reference is dropped.
      override fun destroy() { held = 4L in im.strongInstances }
    }, 4L)
    assertEquals(ok, send(C.REMOVE_INSTANCE, 4L))
    assertTrue(held && 4L !in im.strongInstances)
    app.call(C.CLEAR_INSTANCES, null)
    assertTrue(im.identifiers.isEmpty() && im.weakInstances.isEmpty() && im.strongInstances.isEmpty())
  }

  @Test fun viewAndAssets() {
    val view = View(app)
    val assets = FlutterAssetManager(app.assets)
    assertEquals(ok, send(C.SCROLL_BY, view, 3L, 4L))
    // A fresh View starts at (0,0), so scrolling by (3,4) leaves it at (3,4).
    assertEquals(listOf(ScrollPosition(3, 4)), send(C.SCROLL_POSITION, view))
    assertEquals(listOf("flutter_assets/a.png"), send(C.ASSET_PATH, assets, "a.png"))
    assertEquals(listOf(app.assets.list("images")!!.asList()), send(C.LIST_ASSETS, assets, "images"))
  }

  @Test @Config(shadows = [UnreadableAssets::class]) fun unreadableAssets() {
    // The IOException comes back as a RuntimeException carrying its message.
    assertEquals("java.lang.RuntimeException: unreadable x", send(C.LIST_ASSETS, FlutterAssetManager(app.assets), "x")[1])
  }

  @Test fun chromeFlags() {
    val chrome = WebChromeClientProxyApi.WebChromeClientImpl()
    for (ch in listOf(C.CHROME_SET_ENABLED, C.CHROME_SET_ACCEPT_THIRD_PARTY, C.CHROME_SET_E))
      assertEquals(ok, send(ch, chrome, true))
    assertTrue(chrome.enabled && chrome.acceptThirdPartyCookies && chrome.e)
  }

  @Test fun requestErrorGoesToDart() {
    send(C.NEW_CLIENT, 1L)
    val client = im.getInstance(1L) as FlutterWebViewClient
    var got: List<*>? = null
    // A fake Dart side that captures the message and answers with an empty list, which counts as
    // success.
    app.messenger.setMessageHandler(C.REQUEST_ERROR) { m, r -> got = m as List<*>; r(listOf<Any?>()) }
    val view = WebView(app)
    // A dynamic proxy whose every method returns null; only its identity is compared.
    val req = Proxy.newProxyInstance(app.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> null }
    val error = object : WebResourceError() {
      override fun getErrorCode() = -2
      override fun getDescription() = "x"
    }
    client.onReceivedError(view, req as WebResourceRequest, error)
    // The error arrives wrapped in WebResourceErrorCompat, so it is unwrapped before comparing.
    val sent = got!!.mapIndexed { i, v -> if (i == 3) (v as WebResourceErrorCompat).error else v }
    assertTrue(listOf(client, view, req, error).zip(sent).all { it.first === it.second })

    val results = ArrayList<Result<Unit>>()
    // There are three Dart sides: an empty list for success, a [code, message, details] list for
    // an error, and no handler at all. Each reply goes through both callback handlers, so results
    // holds 6 entries, A then B for each answer.
    for (answer in listOf(listOf(), listOf("bad", "no", null), null)) {
      app.messenger.setMessageHandler(C.REQUEST_ERROR, answer?.let { a -> { _, r -> r(a) } })
      for (decoder in listOf(ChannelCallbackHandlerA({ results += it }, C.REQUEST_ERROR, 10), ChannelCallbackHandlerB({ results += it }, C.REQUEST_ERROR, 3)))
        channel.BasicMessageChannel(app.messenger, C.REQUEST_ERROR, null, null).send(got, decoder)
    }
    assertTrue(results[0].isSuccess && results[1].isSuccess)
    // After the two successes, chunked(2) splits [badA, badB, lostA, lostB] into two pairs, which
    // zip turns into (badA, lostA) and (badB, lostB).
    for ((bad, lost) in results.drop(2).map { it.exceptionOrNull() as ChannelError }.chunked(2).let { (b, l) -> b.zip(l) }) {
      assertEquals(listOf("bad", "no", null), listOf(bad.code, bad.message, bad.details))
      // With no handler, the failure is a "channel-error" that names the channel.
      assertEquals("channel-error", lost.code)
      assertTrue(lost.message!!.contains(C.REQUEST_ERROR))
    }
  }

  @Test fun providerAdapterReachesFactory() {
    // Answers 7 to hashCode and null to anything else, so a 7 from the adapter's objects shows
    // that their calls reached this factory's handler.
    val h = InvocationHandler { _, m, _ -> if (m.name == "hashCode") 7 else null }
    val adapter = WebViewProviderAdapter(object : WebViewProviderFactoryBoundaryInterface {
      override fun getSupportedFeatures() = arrayOf("F")
      override fun getStatics() = h
      override fun getWebkitToCompatConverter() = h
    })
    assertArrayEquals(arrayOf("F"), adapter.getSupportedFeatures())
    assertEquals(listOf(7, 7), listOf(adapter.getStatics().hashCode(), adapter.getWebkitToCompatConverter().hashCode()))
  }
}

/*
 * Exercises small bridge helpers directly under Robolectric, most of them through MessageHandler,
 * ChannelMessageHandler and their aliases, each built from a target object and a kind number. The
 * helpers cover a serial queue, translation responses, view transitions, request batches, one-shot
 * providers, worker callbacks, task continuations, colour curves, key-event replies, HTML text and
 * BridgeUtils. Many checks read one shared log, so the order of additions matters.
 */
package bridge

import android.graphics.ColorSpace
import android.util.LongSparseArray
import android.view.View
import android.view.ViewConfiguration
import android.view.autofill.AutofillId
import android.view.translation.*
import android.widget.FrameLayout
import androidx.compose.ui.node.`c_2$a_2$a`
import app.bridge.BridgeUtils as BU
import app.channel.*
import app.channel.MessageHandler as MH
import app.dispatch.TaskHost
import channels.EventStream
import colorspace.CurveParams
import components.OptionalSource
import composition.NodeComposer
import db.DeferredHolder
import deferred.*
import effects.DefaultEffectsController.*
import effects.EffectsController
import effects.EffectsController.*
import graph.*
import hooks.Hook
import html.HtmlNode
import inject.Provider
import java.util.concurrent.*
import keyboard.KeyboardManager
import messages.Messages.*
import okhttp3.EventListener
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.shadows.ShadowLooper
import platform.Receiver
import tasks.*
import translation.AccessibilityBridge
import listeners.Outcome
import work.Worker

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
  private val ctx = getApplication()
  private val log = ArrayList<Any?>()
  /**
   * Runs the work posted to the main looper and rethrows anything it throws, which the reply check
   * relies on.
   */
  private fun idle() = ShadowLooper.idleMainLooper()

  @Test
  fun queueAndTranslation() {
    val queued = ArrayList<Runnable>()
    // Only one runnable reaches the executor at a time: three execute calls queue one, and each
    // run hands on the next.
    TaskHost.SerialQueue { queued.add(it) }.run { execute { log.add(1) }; execute { error("x") }; execute { log.add(3) } }
    assertEquals(1, queued.size)
    // runCatching records the failing task's message, and the error does not stop the later task,
    // so the log reads 1, x, 3.
    while (queued.isNotEmpty()) runCatching { queued.removeAt(0).run() }.onFailure { log.add(it.message) }
    assertEquals(listOf(1, "x", 3), log)
    // Ids 1 and 2 have text and responses come for 1 and 3, so 1 becomes t1, 3 is ignored and 2
    // keeps b.
    val ab = AccessibilityBridge().apply { texts[1L] = "a"; texts[2L] = "b" }
    val responses = LongSparseArray<ViewTranslationResponse>()
    for (id in listOf(1, 3)) responses.put(id.toLong(), ViewTranslationResponse.Builder(AutofillId(id))
      .setValue("android:text", TranslationResponseValue.Builder(0).setText("t$id").build()).build())
    ab.onVirtualViewTranslationResponses(responses)
    idle()
    assertEquals(mapOf(1L to "t1", 2L to "b"), ab.texts)
  }
  @Test
  fun effectsAndBatches() {
    val box = FrameLayout(ctx)
    val (shown, hidden, removed) = List(3) { View(ctx) }
    box.addView(hidden)
    box.addView(removed)
    // One entry per end state: VISIBLE adds the parentless view to box, GONE sets its visibility,
    // and REMOVED detaches the view.
    TransitionGroup(listOf(shown to State.VISIBLE, hidden to State.GONE, removed to State.REMOVED)
      .map { (v, s) -> TransitionEntry(Operation({ v }, s)) }).onTransitionEnd(box)
    assertTrue(shown.parent == box && hidden.visibility == View.GONE && removed.parent == null)
    val c = EffectsController()
    val op = StateOperation({ null }, State.VISIBLE)
    // Completing an operation that is both queued and running removes it from both lists.
    c.enqueue(op)
    c.runningOperations.add(op)
    op.complete()
    assertTrue(c.pendingOperations.isEmpty() && c.runningOperations.isEmpty())
    val (r1, r2) = List(2) { Response() }
    // Each request logs the response at its position, then each callback logs the batch. A null
    // second response throws only after r1 is logged, giving r1, r2, batch, r1.
    val batch = RequestBatch(Request { log.add(it) }, Request { log.add(it) })
    batch.callbacks.add(RequestBatch.Callback { log.add(it) })
    batch.runCallbacks(listOf(r1, r2))
    assertThrows(NullPointerException::class.java) { batch.runCallbacks(listOf(r1, null)) }
    assertEquals(listOf(r1, r2, batch, r1), log)
  }
  @Test
  fun callbacks() {
    val p = object : Provider { override fun get() = 1 }
    val os = OptionalSource(object : inject.Deferred.Handler { override fun handle(provider: Provider) { log.add(provider) } })
    os.provide(p)
    // provide works once: the handler logs the provider, and a second call throws
    // IllegalStateException with this message.
    assertEquals("provide() can be called only once.", assertThrows(IllegalStateException::class.java) { os.provide(p) }.message)
    val now = Executor(Runnable::run)
    Hook.fireAll(mapOf(Hook { log.add("fired") } to now))
    val cb = object : Worker.ResultCallback {
      override fun onSuccess(result: Any?) { log.add(result) }
      override fun onError(e: Exception) { log.add(e.message) }
    }
    Worker(now).submit({ "ok" }, cb)
    Worker(now).submit({ throw Exception("bad") }, cb)
    // The listener logs the Outcome itself before the emit below, so with the direct executor it
    // runs during addOnCompleteListener.
    val outcome = Outcome().apply { addOnCompleteListener(now) { log.add(it) } }
    EventStream.Emitter { log.add(it) }.emit("event")
    val r = Result { log.add(it) }
    r.replyText("text")
    r.replyReason(ErrorReason.FAILED)
    idle()
    assertEquals(listOf(p, "fired", "ok", "bad", outcome, "event"), log.take(6))
    assertEquals("text", (log[6] as TextReply).value)
    assertEquals(ErrorReason.FAILED, (log[7] as ReasonReply).errorReason)
    // A null reason fails only when the main looper runs the reply, so idle throws and nothing
    // more is logged.
    r.replyReason(null)
    assertThrows(IllegalStateException::class.java) { idle() }
    assertEquals(8, log.size)
  }
  @Test
  fun taskPlumbing() {
    // Kind 0 over a ResultSupplier returns its value from execute. Over a Runnable, then runs the
    // Runnable and returns an already completed task.
    assertEquals(42, MH(compat.ResultSupplier { 42 }, 0).execute())
    val task = MH(Runnable { log.add("ran") }, 0).then(PendingTask()) as PendingTask
    assertTrue(task.isComplete)
    val latch = CountDownLatch(1)
    // Inside apply, task still names the local completed task, because locals win over the
    // receiver's member. The continuation therefore counts the latch down within continueWith.
    CompletionSource<Any?>().apply { task.continueWith(ChannelMessageHandler(latch, 0)) }.setResult(1)
    assertEquals(0L, latch.count)
    val holder = DeferredHolder()
    val (h1, h2) = List(2) { object : DeferredHandler {} }
    // With no delegate, the holder keeps h1. Once a delegate is set, h2 goes straight to the
    // delegate and is not kept.
    MessageHandler(holder, 0).whenAvailable(h1)
    holder.delegate = object : Deferred { override fun whenAvailable(handler: DeferredHandler) { log.add(handler) } }
    MessageHandler(holder, 0).whenAvailable(h2)
    assertEquals(listOf(h1), holder.handlers)
    assertEquals(listOf("ran", h2), log)
  }
  @Test
  fun colourCurves() {
    // The comments' worked examples.
    val square = MH(TransferParams(1.0, 0.0, 2.0, 0.5, 0.0, 0.1, 2.0), 1)
    assertEquals(0.25, square.apply(0.5), 1e-9)
    assertEquals(0.5, square.apply(0.2), 1e-9)
    val root = MessageHandler(CurveParams(2.0, 1.0, 0.0, 1.0, 0.5), 1)
    assertEquals(0.9, root.transfer(0.81), 1e-9)
    assertEquals(0.25, root.transfer(0.25), 1e-9)
    // An input of 3.0 passed through the RgbSpace yields 1.0.
    assertEquals(1.0, MH(RgbSpace(square, 0.0, 1.0), 0).apply(3.0), 1e-9)
    // sRGB's curve (P3 shares it): CMH decodes to linear, BMH kind 0 encodes.
    assertEquals(0.21404, ChannelMessageHandler(ColorSpace.get(ColorSpace.Named.SRGB), 0).apply(0.5), 1e-5)
    assertEquals(0.5, MessageHandler(ColorSpace.get(ColorSpace.Named.DISPLAY_P3), 0).transfer(0.21404), 1e-5)
  }
  @Test
  fun flingVelocities() {
    val vc = ViewConfiguration.get(ctx)
    // With kind 0 on ViewConfiguration, the ChannelMessageHandler gives the scaled minimum fling
    // velocity and the MessageHandler gives the maximum.
    assertEquals(vc.scaledMinimumFlingVelocity, ChannelMessageHandler(vc, 0).get())
    assertEquals(vc.scaledMaximumFlingVelocity, MessageHandler(vc, 0).get())
  }
  @Test
  fun keyEventReply() {
    val seen = ArrayList<Boolean>()
    val h = MessageHandler(MessageHandler(KeyboardManager.PendingEvent.Callback { seen.add(it) }, 0), 0)
    // Only a boolean true under handled reports true; a null reply, a missing key and the number 1
    // all report false.
    listOf(JSONObject("{handled:true}"), null, JSONObject(), JSONObject("{handled:1}")).forEach(h::reply)
    assertEquals(listOf(true, false, false, false), seen)
  }
  @Test
  fun htmlText() {
    val sb = StringBuilder()
    // The tree a(b(c), d) yields abcd, so each node is appended before its children.
    HtmlNode("a", HtmlNode("b", HtmlNode("c")), HtmlNode("d")).traverse(MessageHandler(sb, 0))
    assertEquals("abcd", sb.toString())
  }
  @Test
  fun receiver() {
    val r = Receiver()
    MessageHandler(r, 0).onReceive("hi")
    assertEquals("hi", r.text)
  }
  @Test
  fun listenerFactory() {
    val l = object : EventListener() {}
    val call = OkHttpClient().newCall(okhttp3.Request.Builder().url("http://a/").build())
    // The factory returns the same listener whatever the call.
    assertSame(l, MessageHandler(l, 0).create(call))
  }
  @Test
  fun bridgeUtils() {
    val map = HashMap<String, Int>()
    // Each Int comes before its key, pairing 0 with a, 1 with b, 2 with b and 3 with d. The
    // repeated b keeps the later value, 2.
    BU.putFourEntries(0, map, "a", 1, "b", 2, "b", 3, "d")
    assertEquals(mapOf("a" to 0, "b" to 2, "d" to 3), map)
    assertTrue(BU.isEnabledCode(18))
    // 18 counts as enabled, while 49 throws NullPointerException rather than answering false.
    assertThrows(NullPointerException::class.java) { BU.isEnabledCode(49) }
    assertEquals("null", BU.getConstraintName(9))
    assertArrayEquals(IntArray(11) { it + 1 }, BU.newIntArrayEleven())
    val nc = NodeComposer()
    val item = `c_2$a_2$a`()
    // bindItem records 5 in the composer and applies the item under key 7.
    BU.bindItem(5, nc, 7, item)
    assertEquals(listOf(5), nc.recorded)
    assertEquals(mapOf(7 to item), nc.applied)
  }
}

/*
 * Adapts one object to many callback interfaces: each instance wraps a `target` and a
 * `messageType`, and each overridden method casts `target` to the one type that method needs
 * before acting on it. Callers must pair the target with the callback that will run, since a
 * mismatched target fails at the Kotlin `as` cast with a ClassCastException. Most callbacks are a
 * single delegated call. The larger paths are picker result handling, a model-weights loader that
 * parses a binary file, renames tensors and fetches per-task rule files, and `onMessage`, which
 * routes channel messages by `messageType` and replies with wrapped results or errors.
 */
package bridge

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.ColorSpace
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewConfiguration
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.PermissionRequest
import android.webkit.WebViewClient
import billing.BillingMessages
import billing.BillingTranslator
import colorspace.DoubleTransfer
import compat.ValueSupplier
import contract.PickMedia
import contract.PickMultipleMedia
import core.CoreMessages
import core.CorePlugin
import pigeon.PigeonMessages
import download.FileDownload
import inject.DeferredValue
import inject.ValueProvider
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import messaging.PigeonMessageChannel
import messaging.PigeonMessageChannel.IncomingHandler.IncomingReply
import ml.Model
import ml.ModelFiles
import ml.ModelRegistry
import ml.Tensor
import org.json.JSONObject
import picker.MediaResultReply
import picker.PickerDelegate
import picker.PickerMessages
import picker.PickerPlugin
import picker.SelectionLimits
import prefs.PrefsMessages
import prefs.PrefsPlugin
import remoteconfig.RolloutsInterop
import request.MediaRequest
import rules.RuleFileCallback
import shield.CrashShield
import status.StatusMessages
import status.StatusPlugin
import store.EventStore
import store.SqlEventStore
import sync.SyncGuard
import tasks.PendingTask
import tasks.TaskContinuation
import tasks.CompletionSource as TaskSource
import text.StringHelpers
import app.channel.FlutterAssetManager as AssetManagerBridge
import webview.WebChromeClientProxyApi
import webview.DartObjectApi
import webview.DartObjectProxyApi
import webview.InstanceManager
import webview.ProxyRegistrar
import webview.ScrollPosition
import app.channel.WebViewClientApi
import webview.WebViewClientProxyApi
import worker.SettingRunnable

/**
 * Both values are fixed at construction; `target` is untyped and re-cast in each callback, while
 * `messageType` is read only by `onMessage`.
 */
class ChannelMessageHandler(
    val target: Any?,
    val messageType: Int
) : ValueSupplier, DoubleTransfer, FileDownload.Listener, SyncGuard.GuardedWork, SqlEventStore.Producer,
    DeferredValue.Handler, TaskContinuation, PigeonMessageChannel.MessageHandler, PickerDelegate.PathReadyListener {

    override fun onPathReady(path: String?) {
        val delegate = target as PickerDelegate
        // Only the read of the pending call's options runs under the delegate's lock; resizing and
        // finishing happen after the lock is released, so file work never holds it.
        val imageOptions: PickerMessages.ImageOptions? = synchronized(delegate.pendingCallStateLock) {
            val pendingCall = delegate.pendingCallState
            pendingCall?.imageOptions
        }
        if (imageOptions != null) {
            // Max width and height pass through unchanged and quality is converted to Int; the
            // resizer returns the path to report, which may be the input path, a new file or null.
            val finalPath = delegate.imageResizer.resizeIfNeeded(
                path, imageOptions.maxWidth, imageOptions.maxHeight, imageOptions.quality.toInt())
            // The resized copy replaces the original file.
            if (finalPath != null && finalPath != path) {
                // The original is deleted only when a different non-null path came back; if the
                // resizer returned the same path, deleting it would remove the result itself, and
                // a null result keeps the original.
                File(path!!).delete()
            }
            delegate.finishWithSuccess(finalPath)
        } else {
            // With no pending call or no image options, the picked path is reported as is.
            delegate.finishWithSuccess(path)
        }
    }

    /**
     * Runs three stages, each able to abandon the rest: parse the file into named tensors, rename
     * them through `Model.mapping`, then build a `Model`. Only with a model is each task in the
     * list given its rule file, either downloaded first or read from disk.
     */
    override fun onDownloaded(file: File) {
        val slaves = target as List<ModelRegistry.Task>
        var weights: HashMap<String, Tensor>? = null
        // Parsing is skipped entirely while CrashShield has `ModelFiles` flagged, which leaves
        // `weights` null and ends the method without touching any task.
        if (!CrashShield.isObjectCrashing(ModelFiles::class.java)) {
            try {
                // Layout: 4-byte little-endian header length, JSON header of shapes, then float data.
                val stream: InputStream = FileInputStream(file)
                // The whole file is read into one array sized by `available()`, and every later
                // bounds check compares against that same size.
                val available = stream.available()
                val dataStream = DataInputStream(stream)
                val bytes = ByteArray(available)
                dataStream.readFully(bytes)
                dataStream.close()
                // Example: header bytes 10 00 00 00 give a `jsonLength` of 16, so the JSON spans
                // bytes 4 to 19 and tensor data starts at offset 20.
                if (available >= 4) {
                    val header = ByteBuffer.wrap(bytes, 0, 4)
                    header.order(ByteOrder.LITTLE_ENDIAN)
                    val jsonLength = header.int
                    var offset = jsonLength + 4
                    if (available >= offset) {
                        val json = JSONObject(String(bytes, 4, jsonLength, Charsets.UTF_8))
                        val names = json.names()
                        val length = names.length()
                        val keys = arrayOfNulls<String>(length)
                        for (index in 0 until length) {
                            keys[index] = names.getString(index)
                        }
                        // Keys are sorted so tensors are read in lexical name order, which means
                        // the data section must be laid out in that order. Example: header
                        // {"b":[2],"a":[3]} reads "a" as 12 bytes at the data start, then "b" as
                        // the next 8 bytes.
                        if (length > 1) {
                            Arrays.sort(keys)
                        }
                        val parsed = HashMap<String, Tensor>()
                        var complete = true
                        for (key in keys) {
                            if (key == null) {
                                continue
                            }
                            val dims = json.getJSONArray(key)
                            val shape = IntArray(dims.length())
                            // `count` is the product of the dimensions, so [2,3] gives 6 floats or
                            // 24 bytes, and an empty dimension list gives one float.
                            var count = 1
                            for (index in shape.indices) {
                                shape[index] = dims.getInt(index)
                                count *= shape[index]
                            }
                            val byteCount = count * 4
                            val end = offset + byteCount
                            // Truncated data makes the whole file unusable.
                            if (end > available) {
                                complete = false
                                break
                            }
                            val buffer = ByteBuffer.wrap(bytes, offset, byteCount)
                            buffer.order(ByteOrder.LITTLE_ENDIAN)
                            val tensor = Tensor(shape)
                            // Copies exactly `count` little-endian floats from the slice into
                            // `tensor.data`; the next tensor starts where this one ended.
                            buffer.asFloatBuffer().get(tensor.data, 0, count)
                            parsed[key] = tensor
                            offset = end
                        }
                        if (complete) {
                            weights = parsed
                        }
                    }
                }
            } catch (e: Exception) {
                // An unreadable file yields no weights.
            } catch (e: Throwable) {
                // Non-Exception throwables, such as Errors, are reported to CrashShield against
                // `ModelFiles` instead of being silently dropped.
                CrashShield.handleThrowable(e, ModelFiles::class.java)
            }
        }
        var renamed: HashMap<String, Tensor>? = null
        if (weights != null) {
            // A failure reading the mapping is reported against `Model` and turns into a null
            // mapping, which the loop below treats as a rejection.
            val mapping: Map<String, String>? = if (!CrashShield.isObjectCrashing(Model::class.java)) {
                try {
                    Model.mapping
                } catch (e: Throwable) {
                    CrashShield.handleThrowable(e, Model::class.java)
                    null
                }
            } else {
                null
            }
            val result = HashMap<String, Tensor>()
            var valid = true
            for ((name, tensor) in weights) {
                var key = name
                // Names without a mapping entry keep their own name. A name mapped to null, or no
                // mapping at all, rejects the whole weight set.
                if (mapping == null) {
                    valid = false
                    break
                }
                if (mapping.containsKey(name)) {
                    val mapped = mapping[name]
                    if (mapped == null) {
                        valid = false
                        break
                    }
                    key = mapped
                }
                // If two source names map to the same key, the one iterated later overwrites the
                // earlier in `result`.
                result[key] = tensor
            }
            if (valid) {
                renamed = result
            }
        }
        var model: Model? = null
        if (renamed != null) {
            try {
                // Constructor exceptions are swallowed and leave `model` null, so no task receives
                // a rule file.
                model = Model(renamed)
            } catch (e: Exception) {
            }
        }
        if (model != null) {
            for (slave in slaves) {
                // The rule file name is built from the task's use case, an underscore, its version
                // id and "_rule", and it is resolved inside the model directory.
                val ruleFileName = StringHelpers.appendAndBuild(
                    StringBuilder().append(slave.useCase).append('_'), slave.versionId, "_rule")
                val ruleUrl = slave.ruleUrl
                val callback = RuleFileCallback(slave, model)
                val ruleFile = File(ModelFiles.getModelDirectory(), ruleFileName)
                // A download starts only when the task has a URL and the file is absent; otherwise
                // the callback is called directly with the local file, even when the URL is null
                // and the file does not exist.
                if (ruleUrl != null && !ruleFile.exists()) {
                    FileDownload(ruleUrl, ruleFile, callback).execute()
                    continue
                }
                // The same callback object handles both the asynchronous download result and this
                // direct call, so it sees one path either way.
                callback.onDownloaded(ruleFile)
            }
        }
    }

    fun sendBillingResult(completion: com.android.billingclient.api.BillingResult) {
        val api = target as BillingMessages.ResultCallback
        // The billing result is converted by `BillingTranslator` before it reaches the callback's
        // `success`.
        api.success(BillingTranslator.fromBillingResult(completion))
    }

    override fun produce(): Any? {
        val api: SQLiteDatabase = target as SQLiteDatabase
        // Opens a transaction and returns null; under SQLite's rules the caller must later end it
        // on the same thread.
        api.beginTransaction()
        return null
    }

    override fun execute(): Any? {
        // Returns whatever `cleanUp` returns, unchanged.
        return (target as EventStore).cleanUp()
    }

    override fun then(task: PendingTask): Any? {
        val latch = target as CountDownLatch
        // The finished task is ignored; counting down only releases a thread waiting on the latch.
        latch.countDown()
        return null
    }

    override fun get(): Any? {
        // The value is the platform's minimum fling velocity, scaled for the display density.
        return (target as ViewConfiguration).scaledMinimumFlingVelocity
    }

    override fun apply(value: Double): Double {
        // The colour-space transfer evaluation is delegated, with `target` as the colour space.
        return ColorSpaceFunctions.evaluate(target as ColorSpace, value)
    }

    override fun handle(provider: ValueProvider) {
        (provider.get() as RolloutsInterop).registerSubscriber()
        // The message is written only when debug logging is enabled for this tag.
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Registering RemoteConfig Rollouts subscriber", null)
        }
    }

    /**
     * Most branches wrap either the call's return value or its thrown error into the reply list.
     * Argument casts come before each `try`, so malformed arguments throw out of this method
     * instead of producing an error reply.
     */
    override fun onMessage(message: Any?, reply: PigeonMessageChannel.Reply) {
        if (messageType == 20) {
            val args = message as List<Any?>
            val viewClient = args[0] as WebChromeClientProxyApi.WebChromeClientImpl
            val acceptThirdPartyCookies = args[1] as Boolean
            var wrapped: List<Any?>
            try {
                viewClient.acceptThirdPartyCookies = acceptThirdPartyCookies
                wrapped = PigeonMessages.wrapResult(null)
            } catch (exception: Throwable) {
                wrapped = PigeonMessages.wrapError(exception)
            }
            (reply as IncomingReply).reply(wrapped)
        } else if ((messageType == 19)) {
            val args = message as List<Any?>
            val webView = args[0] as View
            var wrapped: List<Any?>
            try {
                // The Int scroll offsets are widened to Long for the reply.
                wrapped = PigeonMessages.wrapResult(
                    ScrollPosition(webView.scrollX.toLong(), webView.scrollY.toLong()))
            } catch (exception: Throwable) {
                wrapped = PigeonMessages.wrapError(exception)
            }
            (reply as IncomingReply).reply(wrapped)
        } else if ((messageType == 18)) {
            val args = message as List<Any?>
            val instance = args[0] as PermissionRequest
            val resources = args[1] as List<String>
            var wrapped: List<Any?>
            try {
                // The resource list is converted to an array for `grant`.
                instance.grant(resources.toTypedArray())
                wrapped = PigeonMessages.wrapResult(null)
            } catch (exception: Throwable) {
                wrapped = PigeonMessages.wrapError(exception)
            }
            (reply as IncomingReply).reply(wrapped)
        } else if ((messageType == 17)) {
            val args = message as List<Any?>
            val pigeonInstance = args[0] as HttpAuthHandler
            var wrapped: List<Any?>
            try {
                pigeonInstance.cancel()
                wrapped = PigeonMessages.wrapResult(null)
            } catch (exception: Throwable) {
                wrapped = PigeonMessages.wrapError(exception)
            }
            (reply as IncomingReply).reply(wrapped)
        } else if ((messageType == 16)) {
            val args = message as List<Any?>
            val pigeonInstance = args[0] as AssetManagerBridge
            val key = args[1] as String
            var wrapped: List<Any?>
            try {
                wrapped = PigeonMessages.wrapResult(pigeonInstance.getAssetFilePathByName(key))
            } catch (exception: Throwable) {
                wrapped = PigeonMessages.wrapError(exception)
            }
            (reply as IncomingReply).reply(wrapped)
        } else if ((messageType == 15)) {
            val handler = target as DartObjectApi
            val args = message as List<Any?>
            val identifier = args[0] as Long
            var wrapped: List<Any?>
            try {
                val api = handler as DartObjectProxyApi
                val instanceManager = (api.registrar as ProxyRegistrar).instanceManager
                // Registers a new proxy object under the identifier chosen on the Dart side, so
                // later messages with that identifier resolve to it.
                instanceManager.addDartCreatedInstance(DartObjectProxyApi.CreatedObject(api), identifier)
                wrapped = PigeonMessages.wrapResult(null)
            } catch (exception: Throwable) {
                wrapped = PigeonMessages.wrapError(exception)
            }
            (reply as IncomingReply).reply(wrapped)
        } else if ((messageType == 14)) {
            val args = message as List<Any?>
            val instance = args[0] as CookieManager
            // This branch replies asynchronously: the reply is sent when the cookie-removal
            // callback fires, after `onMessage` has returned, and the reply is used without the
            // `IncomingReply` cast.
            val callback = { result: Result<Boolean?> ->
                val error = result.exceptionOrNull()
                if (error != null) {
                    reply.reply(PigeonMessages.wrapError(error))
                } else {
                    val data = result.getOrNull()
                    reply.reply(PigeonMessages.wrapResult(data))
                }
            }
            instance.removeAllCookies { callback(Result.success(it)) }
        } else if ((messageType == 13)) {
            val handler = target as InstanceManager
            var wrapped: List<Any?>
            try {
                // All four maps are cleared together, so no identifier or instance survives;
                // clearing only some of them would leave stale lookups.
                handler.identifiers.clear()
                handler.weakInstances.clear()
                handler.strongInstances.clear()
                handler.weakReferencesToIdentifiers.clear()
                wrapped = PigeonMessages.wrapResult(null)
            } catch (exception: Throwable) {
                wrapped = PigeonMessages.wrapError(exception)
            }
            (reply as IncomingReply).reply(wrapped)
        } else if ((messageType == 12)) {
            val handler = target as StatusMessages.StatusApi
            // On success the reply list holds the return value at index 0; on failure it is
            // replaced by the list from `wrapError`.
            var wrapped: ArrayList<Any?> = ArrayList()
            val args = message as ArrayList<Any?>
            val methodId = args[0] as String?
            val result = args[1] as Map<*, *>?
            try {
                wrapped.add(0, (handler as StatusPlugin).updateLoginStatus(methodId, result))
            } catch (exception: Throwable) {
                wrapped = StatusMessages.wrapError(exception)
            }
            (reply as IncomingReply).reply(wrapped)
        } else if ((messageType == 11)) {
            val handler = target as PrefsMessages.PrefsApi
            var wrapped: ArrayList<Any?> = ArrayList()
            val args = message as ArrayList<Any?>
            val pigeonInstance = args[0] as String?
            val dbName = args[1] as Number?
            try {
                // The commit's Boolean becomes the reply; a null value fails at `!!` inside the
                // `try`, so it comes back as an error reply.
                wrapped.add(0, (handler as PrefsPlugin).preferences.edit()
                    .putLong(pigeonInstance, dbName?.toLong()!!).commit())
            } catch (exception: Throwable) {
                wrapped = PrefsMessages.wrapError(exception)
            }
            (reply as IncomingReply).reply(wrapped)
        } else if ((messageType == 9)) {
            val handler = target as PickerMessages.PickerApi
            val wrapped = ArrayList<Any?>()
            val args = message as ArrayList<Any?>
            val selectorText = args[0] as PickerMessages.MediaSelectionOptions?
            val videoType = args[1] as PickerMessages.GeneralOptions?
            val wrapper = MediaResultReply(wrapped, reply)
            // Without a delegate the branch replies with a no_activity error and returns without
            // launching anything.
            val delegate: PickerDelegate? = (handler as PickerPlugin).getDelegate()
            if (delegate == null) {
                wrapper.error(
                    PickerMessages.PickerError("no_activity",
                        "image_picker plugin requires a foreground activity."))
                return
            }
            // Registration fails while another picker call is pending, and the caller then gets
            // the already-active error instead of a second launch.
            if (!delegate.setPendingMethodCallAndResult(selectorText!!.imageOptions, null, wrapper)) {
                delegate.finishWithAlreadyActiveError(wrapper)
                return
            }
            var intent: Intent
            // The photo picker is used when requested, in multi- or single-select form. Otherwise
            // a generic content request accepts any type while hinting at video and images, and
            // multiple selection is passed as an extra.
            if (videoType!!.usePhotoPicker) {
                if (videoType.allowMultiple) {
                    val contract = PickMultipleMedia(SelectionLimits.maxItems(videoType))
                    val request = MediaRequest()
                    request.mediaType = PickMedia.ImageAndVideo.INSTANCE
                    intent = contract.createIntent(delegate.activity, request)
                } else {
                    val contract = PickMedia()
                    val request = MediaRequest()
                    request.mediaType = PickMedia.ImageAndVideo.INSTANCE
                    intent = contract.createIntent(delegate.activity, request)
                }
            } else {
                intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "*/*"
                intent.putExtra("CONTENT_TYPE", arrayOf("video/*", "image/*"))
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, videoType.allowMultiple)
            }

            // No reply is sent here; the result comes back through the activity result and reaches
            // the caller through `wrapper`.
            delegate.activity.startActivityForResult(intent, 2347)
        } else if ((messageType == 7)) {
            val handler = target as CoreMessages.AppApi
            val wrapped = ArrayList<Any?>()
            val args = message as ArrayList<Any?>
            val fileName = args[0] as String?
            val isWrite = args[1] as Boolean?
            val listener = CoreMessages.AppApi.ResultReply(wrapped, reply)
            val plugin = handler as CorePlugin
            val completion = TaskSource<Any?>()
            // The work runs on the shared cached thread pool, and `listenToResponse` forwards the
            // completion's outcome to `listener`, which sends the reply.
            FlutterFirebasePlugin.cachedThreadPool.execute(SettingRunnable(fileName, isWrite, completion, 4))
            plugin.listenToResponse(completion, listener)
        } else {
            // Any `messageType` not matched above lands here and is handled as a WebViewClient
            // message.
            val handler = target as WebViewClientApi
            val args = message as List<Any?>
            val client = args[0] as WebViewClient
            val returnValue = args[1] as Boolean
            var wrapped: List<Any?>
            try {
                // `ClientImpl` always accepts the value; any other client needs an SDK of at least
                // N and must be a `CompatClientImpl`, or the thrown IllegalStateException becomes
                // an error reply.
                if (client is WebViewClientProxyApi.ClientImpl) {
                    client.returnValueForShouldOverrideUrlLoading = returnValue
                } else {
                    if (!(handler.registrar as ProxyRegistrar).sdkIsAtLeast(Build.VERSION_CODES.N)
                        || client !is WebViewClientProxyApi.CompatClientImpl) {
                        throw IllegalStateException(
                            "This WebViewClient doesn't support setting the returnValueForShouldOverrideUrlLoading.")
                    }
                    client.returnValueForShouldOverrideUrlLoading = returnValue
                }
                wrapped = PigeonMessages.wrapResult(null)
            } catch (exception: Throwable) {
                wrapped = PigeonMessages.wrapError(exception)
            }
            (reply as IncomingReply).reply(wrapped)
        }
    }
}

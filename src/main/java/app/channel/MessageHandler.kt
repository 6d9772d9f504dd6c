/*
 * Routes callbacks from several bridges through one class, with the integer kind fixed at
 * construction choosing which behaviour applies to target. Most of handleMessage serves incoming
 * channel messages. Each branch reads positional arguments from the message list, runs one
 * platform action and sends one reply built by the matching wrap helpers, so an action that throws
 * becomes an error reply. The core, app and picker branches hand work to a thread pool or a picker
 * delegate, and the reply comes later. apply evaluates colour transfer curves, and the other
 * methods forward to target as a render, billing, supplier or runnable callback.
 */
package app.channel

import permissions.ActivityPermissions
import app.bridge.JsonMessages
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import permissions.ContextPermissions
import json.JsonConverter
import core.TaskRunnable
import com.android.billingclient.api.BillingResult
import request.MediaRequest
import contract.PickMedia as VisualMediaContract
import pigeon.PigeonMessages
import channel.PigeonMessageChannel
import apps.AppFlagRunnable
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import java.io.IOException
import lifecycle.StateObserver
import core.CoreMessages
import core.CorePlugin
import picker.CameraPermissions
import picker.MediaResultReply as ListResult
import picker.PickerDelegate
import picker.PickerMessages
import picker.PickerPlugin
import billing.BillingMessages
import billing.BillingTranslator
import lookup.LookupMessages
import lookup.LookupPlugin
import ru.cloudpayments.sdk.ui.dialogs.base.BaseVMDialogFragment
import ru.cloudpayments.sdk.viewmodel.BaseViewState
import compat.ResultSupplier
import webview.ProxyRegistrar
import webview.WebChromeClientProxyApi
import webview.InstanceManager as WebViewClientDelegate
import webview.WebViewClientProxyApi as WebViewClientProxy
import sync.SyncGuard
import tasks.PendingTask
import tasks.TaskContinuation
import tasks.Tasks

/**
 * Shared callback implementation; [kind] selects which behaviour applies to [target].
 */
class MessageHandler(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : DoubleOperator, SyncGuard.CriticalBlock, TaskContinuation, PigeonMessageChannel.Handler,
    LookupPlugin.ValueListener, StateObserver {

    /**
     * Each branch casts target to the type it expects, so a handler whose kind does not match its
     * target throws ClassCastException before any reply is sent. Argument casts sit outside the
     * try blocks, so a malformed message also throws instead of producing an error reply.
     */
    override fun handleMessage(message: Any?, listener: PigeonMessageChannel.MessageListener) {
        when (kind) {
            4 -> {
                val b = target as JsonMessages.ConvertApi
                var list: ArrayList<Any?> = ArrayList()
                // Only the first element is read, and any extra elements are ignored.
                val input = (message as ArrayList<*>)[0] as JsonMessages.ConvertRequest?
                try {
                    // Adding at index 0 of the empty list gives a one-element reply. On failure
                    // the whole list is replaced by the error envelope from wrapError.
                    list.add(0, JsonConverter.convert(input).toJson())
                } catch (e2: Throwable) {
                    list = JsonMessages.wrapError(e2)
                }
                (listener as PigeonMessageChannel.IncomingHandler.Reply).reply(list)
                return
            }
            6 -> {
                val b = target as CoreMessages.CoreApi
                val list = ArrayList<Any?>()
                // The reply wrapper goes to listenToResponse, which watches task, so this branch
                // returns before any answer is sent.
                val reply = CoreMessages.CoreApi.ResultReply(list, listener)
                val corePlugin = b as CorePlugin
                val task = tasks.CompletionSource<Any?>()
                // The runnable runs on the shared cached pool and gets the same task that
                // listenToResponse watches, so the reply depends on that task being completed.
                FlutterFirebasePlugin.cachedThreadPool.execute(TaskRunnable(corePlugin, task, 11))
                corePlugin.listenToResponse(task, reply)
                return
            }

            11 -> {
                val b = target as WebViewClientDelegate
                val mIdentifierArg = (message as List<Any?>)[0] as Long
                var wrapped: List<Any?>
                try {
                    // checkOpen runs inside the try, so a refused check yields an error reply
                    // before any lookup happens.
                    b.checkOpen()
                    val disposable = b.getInstance(mIdentifierArg)
                    // Only instances that implement Disposable are destroyed. Any other instance
                    // is just dropped from strongInstances.
                    if (disposable is WebViewClientFlutterApi.Disposable) {
                        disposable.destroy()
                    }
                    // Removal runs whether or not an instance was found, so disposing an unknown
                    // identifier still replies with a null success.
                    b.strongInstances.remove(mIdentifierArg)
                    wrapped = PigeonMessages.wrapResult(null)
                } catch (e2: Throwable) {
                    wrapped = PigeonMessages.wrapError(e2)
                }
                (listener as PigeonMessageChannel.IncomingHandler.Reply).reply(wrapped)
                return
            }
            12 -> {
                val b = target as CookieManagerApi
                val listArg = message as List<Any?>
                val cookieManagerArg = listArg[0] as CookieManager
                val urlArg = listArg[1] as String
                val cookie = listArg[2] as String
                var wrapped: List<Any?>
                try {
                    // The cookie string goes unchanged to the platform CookieManager for urlArg.
                    // The reply carries no value, only success or the thrown error.
                    cookieManagerArg.setCookie(urlArg, cookie)
                    wrapped = PigeonMessages.wrapResult(null)
                } catch (e2: Throwable) {
                    wrapped = PigeonMessages.wrapError(e2)
                }
                (listener as PigeonMessageChannel.IncomingHandler.Reply).reply(wrapped)
                return
            }

            13 -> {
                val b = target as WebViewClientApi
                val listArg = message as List<Any?>
                val flutterAssetManagerArg = listArg[0] as FlutterAssetManager
                val pathArg = listArg[1] as String
                var wrapped: List<Any?>
                try {
                    val assets: List<String?>
                    try {
                        val list: Array<String>? = flutterAssetManagerArg.assetManager.list(pathArg)
                        // A null listing is reported as an empty list, never as null.
                        assets = if (list == null) ArrayList() else list.asList()
                    } catch (io: IOException) {
                        // The IOException is rethrown keeping only its message, and the outer
                        // catch wraps it. The reply therefore shows RuntimeException, not the
                        // original exception type.
                        throw RuntimeException(io.message)
                    }
                    wrapped = PigeonMessages.wrapResult(assets)
                } catch (e2: Throwable) {
                    wrapped = PigeonMessages.wrapError(e2)
                }
                (listener as PigeonMessageChannel.IncomingHandler.Reply).reply(wrapped)
                return
            }
            14 -> {
                val b = target as WebViewClientArgs
                val handlerArg = (message as List<Any?>)[0] as HttpAuthHandler
                var wrapped: List<Any?>
                try {
                    // The Boolean from the platform handler becomes the reply value as it stands.
                    wrapped = PigeonMessages.wrapResult(handlerArg.useHttpAuthUsernamePassword())
                } catch (e2: Throwable) {
                    wrapped = PigeonMessages.wrapError(e2)
                }
                (listener as PigeonMessageChannel.IncomingHandler.Reply).reply(wrapped)
                return
            }
            15 -> {
                val b = target as ViewApi
                val listArg = message as List<Any?>
                val viewArg = listArg[0] as View
                val xArg = listArg[1] as Long
                val yArg = listArg[2] as Long
                var wrapped: List<Any?>
                try {
                    // The Long offsets are narrowed with toInt, so values outside the Int range
                    // wrap. For example, 4294967297 becomes 1.
                    viewArg.scrollBy(xArg.toInt(), yArg.toInt())
                    wrapped = PigeonMessages.wrapResult(null)
                } catch (e2: Throwable) {
                    wrapped = PigeonMessages.wrapError(e2)
                }
                (listener as PigeonMessageChannel.IncomingHandler.Reply).reply(wrapped)
                return
            }
            16 -> {
                val b = target as WebChromeClientApi
                val listArg = message as List<Any?>
                val webChromeClientImplArg = listArg[0] as WebChromeClientProxyApi.WebChromeClientImpl
                val enabledArg = listArg[1] as Boolean
                var wrapped: List<Any?>
                try {
                    // Only the flag on the given client implementation changes, and the reply is a
                    // null success.
                    webChromeClientImplArg.enabled = enabledArg
                    wrapped = PigeonMessages.wrapResult(null)
                } catch (e2: Throwable) {
                    wrapped = PigeonMessages.wrapError(e2)
                }
                (listener as PigeonMessageChannel.IncomingHandler.Reply).reply(wrapped)
                return
            }
            9 -> {
                val b = target as LookupMessages.LookupApi
                var list = ArrayList<Any?>()
                val key = (message as ArrayList<*>)[0] as String?
                try {
                    // lookup runs inside the try, so anything it throws becomes the error list,
                    // just as in kind 4.
                    list.add(0, (b as LookupPlugin).lookup(key))
                } catch (e2: Throwable) {
                    list = LookupMessages.wrapError(e2)
                }
                (listener as PigeonMessageChannel.IncomingHandler.Reply).reply(list)
                return
            }

            7 -> {
                val b = target as PickerMessages.PickerApi
                val list = ArrayList<Any?>()
                val mediaArg = (message as ArrayList<*>)[0] as PickerMessages.SourceSpec?
                val maxArg = (message as ArrayList<*>)[1] as PickerMessages.VideoSelectionOptions?
                val generalOptionsArg = (message as ArrayList<*>)[2] as PickerMessages.GeneralOptions?
                val result = ListResult(list, listener)
                // A null delegate ends the request with the no_activity error through result at
                // the end of this branch.
                val p = (b as PickerPlugin).getDelegate()
                val runtimeException: RuntimeException
                if (p == null) {
                    runtimeException = PickerMessages.PickerError("no_activity", "image_picker plugin requires a foreground activity.")
                } else {
                    val output = mediaArg!!.camera
                    if (output != null) {
                        val ordinal = output.ordinal
                        // A camera ordinal of 1 sets cameraDevice to 2, and any other ordinal sets
                        // it to 1. For example, ordinal 0 gives 1. A null camera leaves
                        // cameraDevice unchanged.
                        p.cameraDevice = (if (ordinal == 1) 2 else 1)
                    }
                    // This check comes before any pending call is registered, and its error is
                    // sent through result at the end of the branch.
                    if (generalOptionsArg!!.allowMultiple) {
                        runtimeException = RuntimeException("Multi-video selection is not implemented")
                    } else {
                        // Source ordinal 0 takes the capture path below this block, and ordinal 1
                        // launches a picking intent. Any other ordinal returns without answering
                        // result.
                        val kind = mediaArg.type.ordinal
                        if (kind != 0) {
                            if (kind == 1) {
                                val booleanValue = generalOptionsArg.usePhotoPicker
                                // If registration is refused, finishWithAlreadyActiveError answers
                                // result and no intent is launched.
                                if (!p.setPendingMethodCallAndResult(null, maxArg, result)) {
                                    p.finishWithAlreadyActiveError(result)
                                    return
                                }
                                val intent: Intent
                                if (booleanValue) {
                                    val contract = VisualMediaContract()
                                    val request = MediaRequest()
                                    request.mediaType = VisualMediaContract.VideoMediaType.INSTANCE
                                    intent = contract.createIntent(p.activity, request)
                                } else {
                                    intent = Intent(Intent.ACTION_GET_CONTENT)
                                    intent.type = "video/*"
                                }
                                // No reply is sent here. result was stored by
                                // setPendingMethodCallAndResult for later completion.
                                p.activity.startActivityForResult(intent, 2352)
                            }
                            return
                        }
                        if (!p.setPendingMethodCallAndResult(null, maxArg, result)) {
                            p.finishWithAlreadyActiveError(result)
                            return
                        }
                        val permissionManager = p.permissionManager
                        // When CAMERA is not declared, the permission check is skipped and
                        // captureVideo runs at once.
                        if (CameraPermissions.isDeclared(permissionManager.activity)) {
                            // Request the camera permission when it is declared but not yet granted.
                            if (ContextPermissions.check(permissionManager.activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityPermissions.request(permissionManager.activity, arrayOf(Manifest.permission.CAMERA), 2355)
                                // This return leaves result pending, and captureVideo is not
                                // called on this path.
                                return
                            }
                        }
                        p.captureVideo()
                        return
                    }
                }
                // Only the no-activity and multiple-selection cases reach this line, and both set
                // runtimeException. Every other path has already returned.
                result.error(runtimeException)
                return
            }
            5 -> {
                val b = target as CoreMessages.AppApi
                val list = ArrayList<Any?>()
                val appNameArg = (message as ArrayList<*>)[0] as String?
                val enabledArg = (message as ArrayList<*>)[1] as Boolean?
                val reply = CoreMessages.AppApi.ResultReply(list, listener)
                val corePlugin = b as CorePlugin
                val task = tasks.CompletionSource<Any?>()
                // Unlike kind 6, this runnable gets the app name, the flag and the task directly,
                // and listenToResponse replies once the task completes.
                val runnable = AppFlagRunnable(appNameArg, enabledArg, task)
                FlutterFirebasePlugin.cachedThreadPool.execute(runnable)
                corePlugin.listenToResponse(task, reply)
                return
            }

            else -> {
                // The else branch covers every kind not listed above, including unknown values.
                val b = target as WebViewClientHostApi
                val mIdentifierArg = (message as List<Any?>)[0] as Long
                var wrapped: List<Any?>
                try {
                    val instanceManager = ((b as WebViewClientProxy).registrar as ProxyRegistrar).instanceManager
                    val proxy = b as WebViewClientProxy
                    // Newer platform levels (24+) get the full client implementation.
                    val client = if ((proxy.registrar as ProxyRegistrar).sdkIsAtLeast(Build.VERSION_CODES.N)) WebViewClientProxy.CompatClientImpl(proxy) else WebViewClientProxy.ClientImpl(proxy)
                    // The new client is registered under mIdentifierArg from the message, so that
                    // identifier can name it in later messages.
                    instanceManager.addDartCreatedInstance(client, mIdentifierArg)
                    wrapped = PigeonMessages.wrapResult(null)
                } catch (e2: Throwable) {
                    wrapped = PigeonMessages.wrapError(e2)
                }
                (listener as PigeonMessageChannel.IncomingHandler.Reply).reply(wrapped)
                return
            }
        }
    }

    /**
     * Kind 0 clamps the input to the space's [min, max] range before applying its transfer
     * function. With a range of 0 to 1, an input of 1.3 is evaluated as 1.0. Any other kind
     * evaluates a two-part curve from TransferParams.
     */
    override fun apply(d: Double): Double {
        when (kind) {
            0 -> {
                val b = target as RgbSpace
                return b.transfer.apply(d.coerceIn(b.min, b.max))
            }
            else -> {
                val b = target as TransferParams
                val powScale = b.powScale
                val powOffset = b.powOffset
                val linearScale = b.linearScale
                val threshold = b.threshold
                val powAdd = b.powAdd
                val linearOffset = b.linearOffset
                val gamma = b.gamma
                // At or above threshold, the power segment (powScale*d + powOffset)^gamma + powAdd
                // is used, and below it the line linearScale*d + linearOffset. For example, with
                // threshold 0.04, linearScale 0.5 and linearOffset 0, d = 0.02 gives 0.01. A
                // negative base with a non-integer gamma makes Math.pow return NaN.
                return if (d >= threshold) Math.pow(powScale * d + powOffset, gamma) + powAdd else linearScale * d + linearOffset
            }
        }
    }

    override fun onChanged(value: Any?) {
        // Each observed value is forwarded to the fragment's static render helper. A null value,
        // or one that is not a BaseViewState, makes the cast throw.
        BaseVMDialogFragment.render(target as BaseVMDialogFragment<*, *>, value as BaseViewState)
    }

    /**
     * Every billing result, error codes included, is translated and reported through success.
     * Nothing here takes a separate failure path.
     */
    fun onBillingResult(billingResult: BillingResult) {
        (target as BillingMessages.ResultCallback).success(BillingTranslator.fromBillingResult(billingResult))
    }

    override fun execute(): Any? {
        // The critical block's body returns the supplier's value directly, with no extra work
        // around it.
        return (target as ResultSupplier).get()
    }

    /**
     * The incoming task is ignored. The runnable runs synchronously on the calling thread, and the
     * continuation then returns a task made by forResult with null.
     */
    override fun then(task: PendingTask): Any? {
        (target as Runnable).run()
        return Tasks.forResult(null)
    }

}

/*
 * Runs one of three jobs chosen by kind, unpacking four untyped arguments whose types depend on
 * that kind. Kind 0 builds features from a clicked view and its button text, asks the model for an
 * app-event label and records it. Kind 1 writes a session's user ID, key data and rollouts list
 * through the user's MetaDataStore. Any other kind sends a WebView request error over a pigeon
 * message channel. Each branch casts its arguments first, so a caller that passes the wrong types
 * for its kind gets a ClassCastException from run.
 */
package app.dispatch

import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import apps.AppContext
import apps.AppLabel
import ml.FeatureExtractor
import reporting.CommonUtils
import reporting.MetaDataStore
import reporting.UserMetadata
import ml.ModelManager
import org.json.JSONObject
import shield.CrashShield
import app.channel.ChannelCallbackHandlerA
import app.channel.EmptyCallback
import app.channel.FlutterWebViewClient
import app.channel.WebViewClientFlutterApiImpl
import webview.PigeonApiRegistrar
import webview.WebResourceErrorCompat
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Locale

/**
 * The four arguments are stored untyped, and their meaning changes with kind, so the constructor
 * call and the branch in run must agree.
 */
class TaskRunnable(
    val arg1: Any,
    val arg2: Any,
    val arg3: Any,
    val arg4: Any,
    val kind: Int
) : Runnable {

    /**
     * The argument order is swapped here: pathID goes to arg3 and logger to arg4, which matches
     * the casts in the kind 0 branch.
     */
    constructor(viewData: JSONObject, buttonText: String, logger: AppEventLogger, pathID: String) :
            this(viewData, buttonText, pathID, logger, 0)

    override fun run() {
        when (kind) {
            // Predicts an app event for a clicked view
            0 -> {
                val viewData: JSONObject = arg1 as JSONObject
                val buttonText: String = arg2 as String
                val logger: AppEventLogger = arg4 as AppEventLogger
                val pathID: String = arg3 as String
                // If CrashShield already marks AppEventLogger as crashing, the prediction is
                // skipped without any further work.
                if (CrashShield.isObjectCrashing(AppEventLogger::class.java)) return
                // The two tries split failures: the inner catch drops any Exception from feature
                // building or prediction, and the outer catch hands any other Throwable to
                // CrashShield.
                try {
                    try {
                        val appName: String = AppLabel.getAppName(AppContext.get())!!.lowercase(Locale.getDefault())
                        // A null dense vector skips prediction, so nothing is recorded for the
                        // path.
                        val dense: FloatArray? = FeatureExtractor.getDenseFeatures(viewData, appName)
                        val textFeature: String = FeatureExtractor.getTextFeature(buttonText, logger.activityName, appName)
                        if (dense != null) {
                            // This is a batch of one row, holding one dense vector and one text
                            // feature, so only the first label in the result is used.
                            val predictedResults: Array<String> = ModelManager.predict(
                                ModelManager.Task.MTML_APP_EVENT_PREDICTION,
                                arrayOf(dense),
                                arrayOf(textFeature)
                            ) ?: return
                            val result: String = predictedResults[0]
                            PredictionHistory.addPrediction(pathID, result)
                            // Every label, "other" included, is recorded for the path. Only labels
                            // other than "other" reach AppEventLogger.events.
                            if (result != "other") {
                                AppEventLogger.events.logPredictedEvent(result, buttonText, dense)
                            }
                        }
                    } catch (unused: Exception) {
                    }
                } catch (th: Throwable) {
                    CrashShield.handleThrowable(th, AppEventLogger::class.java)
                }
            }

            // Persists the rollouts state of a session
            1 -> {
                val userMetadata: UserMetadata = arg1 as UserMetadata
                val sessionId: String = arg2 as String
                val rolloutsState: Map<*, *> = arg3 as Map<*, *>
                val mapsToPersist: List<*> = arg4 as List<*>
                // The user ID is written only when present. Empty rollouts state skips the key
                // write, and an empty list leaves the rollouts-state file as it is.
                if (userMetadata.userId != null) {
                    userMetadata.metaDataStore.writeUserData(sessionId, userMetadata.userId)
                }
                if (!rolloutsState.isEmpty()) {
                    userMetadata.metaDataStore.writeKeyData(sessionId, rolloutsState, false)
                }
                if (!mapsToPersist.isEmpty()) {
                    val rolloutsStateFile: File =
                        userMetadata.metaDataStore.fileStore.getSessionFile(sessionId, "rollouts-state")
                    if (mapsToPersist.isEmpty()) {
                        MetaDataStore.safeDeleteRolloutsStateFile(rolloutsStateFile, "Rollout state is empty for session: " + sessionId)
                    } else {
                        var writer: BufferedWriter? = null
                        try {
                            val serialized = MetaDataStore.serializeRollouts(mapsToPersist)
                            // FileOutputStream replaces any earlier contents of the session's
                            // rollouts-state file, and the text is written as UTF-8.
                            writer = BufferedWriter(
                                OutputStreamWriter(
                                    FileOutputStream(rolloutsStateFile),
                                    Charsets.UTF_8
                                )
                            )
                            writer.write(serialized)
                            // The flush sends the buffered text to the file before the finally
                            // block closes the writer.
                            writer.flush()
                        } catch (e: Exception) {
                            Log.w("FirebaseCrashlytics", "Error serializing rollouts state.", e)
                            // On any serialization or write failure, the file is deleted.
                            MetaDataStore.safeDeleteRolloutsStateFile(rolloutsStateFile)
                        } finally {
                            // This runs on success and on failure. writer is still null if
                            // serializeRollouts threw before the file was opened.
                            CommonUtils.closeOrLog(writer, "Failed to close rollouts state file.")
                        }
                    }
                }
            }

            // Forwards a request error to the Dart side
            else -> {
                // This branch handles every kind other than 0 and 1.
                val webViewClient: FlutterWebViewClient = arg1 as FlutterWebViewClient
                val webView: WebView = arg2 as WebView
                val request: WebResourceRequest = arg3 as WebResourceRequest
                val requestError: WebResourceErrorCompat = arg4 as WebResourceErrorCompat
                val flutterApi: WebViewClientFlutterApiImpl = webViewClient.flutterApi
                val callback: EmptyCallback = EmptyCallback
                val registrar: PigeonApiRegistrar = flutterApi.pigeonRegistrar
                // The channel uses the registrar's messenger and codec, so the four-value message
                // is encoded with that codec.
                val binaryMessenger = registrar.binaryMessenger
                val codec = registrar.codec
                // The channel name passed to the reply handler must match the one the message
                // is sent on. The message body is the list of the four values.
                channel.BasicMessageChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestErrorCompat",
                    codec,
                    null
                ).send(
                    listOf(webViewClient, webView, request, requestError),
                    ChannelCallbackHandlerA(
                        callback,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestErrorCompat",
                        10
                    )
                )
            }
        }
    }
}

/*
 * Handles picking videos and media. The plugin creates a PickerDelegate only when the binding's
 * context is an activity and registers two channels under PREFIX. The delegate keeps at most one
 * pending call under a lock: setPendingMethodCallAndResult must succeed before a picker is
 * started. onActivityResult then copies each returned URI into the cache and hands each path to a
 * PathReadyListener, and finishWithSuccess collects paths until the expected count is reached and
 * answers once through MediaResultReply. ImageResizer scales and recompresses images, and the
 * small objects report the selection limit and whether CAMERA is declared.
 */
package picker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import app.channel.MessageHandler
import app.channel.ChannelError
import app.plugin.PluginLifecycle
import bridge.ChannelMessageHandler
import pigeon.PigeonMessages
import java.io.File
import kotlin.math.roundToInt

/** The image picker: picks videos, or images and videos, through the activity it is attached to. */
class PickerPlugin : PickerMessages.PickerApi, PluginLifecycle {
    private var delegate: PickerDelegate? = null

    fun getDelegate(): PickerDelegate? = delegate

    override fun onAttachedToEngine(binding: PluginLifecycle.PluginBinding) {
        // The delegate stays null when the context is not an activity, and it is cleared again on
        // detach.
        delegate = (binding.context as? Activity)?.let { PickerDelegate(it) }
        // The two channels use handler classes from different channel packages; both names start
        // with PREFIX, so detach removes both.
        channel.PigeonMessageChannel(binding.messenger, PICK_VIDEOS).setMessageHandler(MessageHandler(this, 7))
        messaging.PigeonMessageChannel(binding.messenger, PICK_MEDIA).setMessageHandler(ChannelMessageHandler(this, 9))
    }

    override fun onDetachedFromEngine(binding: PluginLifecycle.PluginBinding) {
        binding.messenger.removeHandlers(PREFIX)
        delegate = null
    }

    companion object {
        const val PREFIX = "dev.flutter.pigeon.image_picker_android."
        const val PICK_VIDEOS = PREFIX + "ImagePickerApi.pickVideos"
        const val PICK_MEDIA = PREFIX + "ImagePickerApi.pickMedia"
    }
}

/** Starts the pickers on [activity], keeps the one pending call and answers it with the picked paths. */
class PickerDelegate(val activity: Activity) {
    class ActivityPermissionManager(val activity: Activity)

    class PendingCallState(
        val imageOptions: PickerMessages.ImageOptions?,
        val videoOptions: PickerMessages.VideoSelectionOptions?,
        val result: MediaResultReply,
    ) {
        /**
         * paths collects the picked paths; remaining counts the items still expected, starts at 1
         * and is reset by onActivityResult to the number of URIs, with a minimum of 1.
         */
        val paths = ArrayList<String>()
        var remaining = 1
    }

    fun interface PathReadyListener {
        fun onPathReady(path: String?)
    }

    /** 2 = front camera, 1 = rear. */
    var cameraDevice = 1
    val permissionManager = ActivityPermissionManager(activity)
    val pendingCallStateLock = Any()
    var pendingCallState: PendingCallState? = null
    val imageResizer = ImageResizer(activity.cacheDir)

    fun setPendingMethodCallAndResult(
        imageOptions: PickerMessages.ImageOptions?,
        videoOptions: PickerMessages.VideoSelectionOptions?,
        result: MediaResultReply,
    ): Boolean = synchronized(pendingCallStateLock) {
        // A second call while one is pending returns false and leaves the existing call untouched.
        if (pendingCallState != null) return false
        pendingCallState = PendingCallState(imageOptions, videoOptions, result)
        true
    }

    fun finishWithAlreadyActiveError(result: MediaResultReply) =
        result.error(PickerMessages.PickerError("already_active", "Image picker is already active"))

    /** Adds [path] to the pending call's answer and answers once every picked item has come in. */
    fun finishWithSuccess(path: String?) {
        val state = synchronized(pendingCallStateLock) {
            // With no pending call the path is dropped and nothing is answered.
            val state = pendingCallState ?: return
            path?.let { state.paths.add(it) }
            // Example: with remaining 3, the first two paths only bring it to 2 and 1; the third
            // brings it to 0, clears the pending call and answers with every collected path. A
            // null path still counts toward the total.
            if (--state.remaining > 0) return
            pendingCallState = null
            state
        }
        // The answer is sent outside the lock, after the state has been detached, so a new call
        // can already be set meanwhile.
        state.result.success(state.paths)
    }

    private fun finishWithError(code: String, message: String) {
        // Takes and clears the pending call in one locked step; with none pending, nothing is
        // answered.
        val state = synchronized(pendingCallStateLock) { pendingCallState.also { pendingCallState = null } }
        state?.result?.error(PickerMessages.PickerError(code, message))
    }

    fun captureVideo() {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // The camera-facing extra is added only for the front camera (cameraDevice 2).
        if (cameraDevice == 2) intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
        activity.startActivityForResult(intent, REQUEST_CAPTURE_VIDEO)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Any other request code returns false, so the activity can route the result elsewhere.
        if (requestCode != 2347 && requestCode != 2352 && requestCode != REQUEST_CAPTURE_VIDEO) return false
        val clip = data?.clipData
        val uris = when {
            // A cancelled result or missing data gives no URIs; clipData, which holds several
            // items, takes precedence over the single data URI.
            resultCode != Activity.RESULT_OK || data == null -> emptyList()
            clip != null -> List(clip.itemCount) { clip.getItemAt(it).uri }
            else -> listOfNotNull(data.data)
        }
        // The expected count is set before any path arrives; with no URIs it is 1, so the
        // finishWithSuccess(null) below answers with an empty list.
        synchronized(pendingCallStateLock) { pendingCallState?.remaining = maxOf(1, uris.size) }
        if (uris.isEmpty()) finishWithSuccess(null)
        val listener: PathReadyListener = ChannelMessageHandler(this, 0)
        // Each URI is copied into the cache synchronously, before its path goes to the listener.
        uris.forEach { listener.onPathReady(copyToCache(it)) }
        return true
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        if (requestCode != 2355) return false
        // Only the first grant result is checked: a grant starts video capture, anything else,
        // including an empty array, ends the pending call with an error.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) captureVideo()
        else finishWithError("camera_access_denied", "The user did not allow camera access.")
        return true
    }

    private fun copyToCache(uri: Uri): String {
        // The temp file keeps the URI's last path segment as a suffix, giving a name like
        // picked_<random>_clip.mp4.
        val file = File.createTempFile("picked_", "_" + File(uri.path ?: "").name, activity.cacheDir)
        activity.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.path
    }

    companion object {
        const val REQUEST_CAPTURE_VIDEO = 2353
    }
}

/** Scales a picked image down to fit the max size, keeping its ratio, and writes it as a JPEG into [dir]. */
class ImageResizer(private val dir: File) {
    fun resizeIfNeeded(path: String?, maxWidth: Double?, maxHeight: Double?, quality: Int): String? {
        // A path that does not decode as a bitmap, null included, is returned unchanged.
        val bitmap = BitmapFactory.decodeFile(path) ?: return path
        val width = bitmap.width.toDouble()
        val height = bitmap.height.toDouble()
        // Example: a 4000x3000 image with maxWidth 1000 and no maxHeight gives scale min(1, 0.25,
        // 1) = 0.25 and a 1000x750 result; a missing maximum contributes a ratio of 1, and the
        // scale is capped at 1, so images are never enlarged.
        val scale = minOf(1.0, (maxWidth ?: width) / width, (maxHeight ?: height) / height)
        // Nothing is written when no scaling is needed and quality is full.
        if (scale >= 1.0 && quality >= 100) return path
        val scaled = Bitmap.createScaledBitmap(bitmap,
            maxOf(1, (width * scale).roundToInt()), maxOf(1, (height * scale).roundToInt()), true)
        val file = File.createTempFile("scaled_", ".jpg", dir)
        file.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return file.path
    }
}

/** Answers a picker call: `[paths]` on success, the wrapped error otherwise. */
class MediaResultReply(private val list: ArrayList<Any?>, private val reply: messaging.PigeonMessageChannel.Reply) {
    fun success(paths: List<String>) {
        // The paths go first in the reply list, so an empty list passed in becomes [paths].
        list.add(0, paths)
        reply.reply(list)
    }

    /**
     * An error does not use the list; the reply is wrapError's [code, message, details].
     */
    fun error(t: Throwable) = reply.reply(PigeonMessages.wrapError(t))
}

class PickerMessages {
    interface PickerApi

    enum class SourceCamera { REAR, FRONT }
    enum class SourceType { CAMERA, GALLERY }

    class SourceSpec(val camera: SourceCamera?, val type: SourceType)
    class VideoSelectionOptions
    class GeneralOptions(val allowMultiple: Boolean, val usePhotoPicker: Boolean)
    class ImageOptions(val maxWidth: Double?, val maxHeight: Double?, val quality: Long)
    class MediaSelectionOptions(val imageOptions: ImageOptions)
    /**
     * Carries the code and message with null details, so wrapError sends [code, message, null].
     */
    class PickerError(code: String, message: String) : ChannelError(code, message, null)
}

/**
 * maxItems ignores its options and returns the system photo picker's limit from MediaStore.
 */
object SelectionLimits {
    /** The most items the system photo picker lets one pick. */
    @JvmStatic
    fun maxItems(options: PickerMessages.GeneralOptions): Int = MediaStore.getPickImagesMaxLimit()
}

/**
 * Reads the app's requested permissions from PackageManager; a package that requests none gives
 * false.
 */
object CameraPermissions {
    /** Whether the app's manifest asks for the CAMERA permission. */
    @JvmStatic
    fun isDeclared(context: Context): Boolean = context.packageManager
        .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        .requestedPermissions.orEmpty().contains(android.Manifest.permission.CAMERA)
}

/*
 * Drives the picker plugin over app.messenger as Dart would and inspects the activities it starts
 * through the Robolectric shadow, feeding results back with receiveResult. replies keeps every
 * reply in arrival order, so the assertions index it by the order of the sends. A success arrives
 * as a one-element list, and an error as [code, message, details].
 */
package picker

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import picker.PickerMessages.GeneralOptions
import picker.PickerMessages.SourceType
import testing.startApp

@RunWith(RobolectricTestRunner::class)
class PickerPluginTest {
    private val app = startApp()
    private val shadow = shadowOf(app)
    private val replies = ArrayList<Any?>()

    private fun send(channel: String, vararg args: Any?) = app.messenger.send(channel, arrayListOf(*args)) { replies.add(it) }
    private fun video(type: SourceType, multiple: Boolean = false, photoPicker: Boolean = false) = send(PickerPlugin.PICK_VIDEOS,
        PickerMessages.SourceSpec(null, type), PickerMessages.VideoSelectionOptions(), GeneralOptions(multiple, photoPicker))

    @Test
    fun pickVideoFromGallery() {
        video(SourceType.GALLERY, photoPicker = true)
        val picker = shadow.nextStartedActivityForResult
        assertEquals(2352, picker.requestCode)
        assertEquals(MediaStore.ACTION_PICK_IMAGES to "video/*", picker.intent.action to picker.intent.type)
        // A cancelled pick still answers success, with an empty path list, and frees the picker
        // for the next call.
        shadow.receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        video(SourceType.GALLERY)
        val content = shadow.nextStartedActivityForResult
        // No result is delivered for this pick, so it stays pending.
        assertEquals(Intent.ACTION_GET_CONTENT to "video/*", content.intent.action to content.intent.type)
        // This one is sent while the pick above is pending, so it is answered already_active.
        video(SourceType.GALLERY)
        // Multi-video is refused with its own RuntimeException reply, even while a pick is still
        // pending.
        video(SourceType.GALLERY, multiple = true)
        assertEquals(listOf(listOf(listOf<String>()), listOf("already_active", "Image picker is already active", null)),
            replies.take(2))
        assertEquals("java.lang.RuntimeException: Multi-video selection is not implemented", (replies[2] as List<*>)[1])
    }

    @Test
    fun cameraRequestsDeclaredPermission() {
        // Declaring CAMERA in the package info makes the plugin ask for it before it opens the
        // camera.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).requestedPermissions = arrayOf(CAMERA)
        video(SourceType.CAMERA)
        val ask = shadow.nextStartedActivityForResult
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS to 2355, ask.intent.action to ask.requestCode)
        // A result of 0 is PERMISSION_GRANTED, which lets the capture intent start.
        app.onRequestPermissionsResult(2355, arrayOf(CAMERA), intArrayOf(0))
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadow.nextStartedActivityForResult.intent.action)
    }

    @Test
    fun pickImagesAndVideosAnswersResizedImage() {
        // The expected 40×20 result is the 200×100 bitmap scaled by 40/200 = 0.2. That keeps the
        // ratio and puts the height, 20, under 30.
        val options = PickerMessages.MediaSelectionOptions(PickerMessages.ImageOptions(40.0, 30.0, 90))
        send(PickerPlugin.PICK_MEDIA, options, GeneralOptions(true, true))
        val picker = shadow.nextStartedActivityForResult
        assertEquals(2347, picker.requestCode)
        // Multiple selection with the photo picker asks for the platform's maximum count.
        assertEquals(MediaStore.getPickImagesMaxLimit(), picker.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0))
        val big = File(app.cacheDir, "big.png")
        big.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(big)))
        val path = ((replies.single() as List<*>)[0] as List<*>).single() as String
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(path, it) }
        assertEquals(40 to 20, size.outWidth to size.outHeight)
        // After resizing, the cache holds only the source and the one output file, with no
        // leftover temporaries.
        assertEquals(setOf("big.png", File(path).name), app.cacheDir.list()!!.toSet())
        send(PickerPlugin.PICK_MEDIA, options, GeneralOptions(true, false))
        val content = shadow.nextStartedActivityForResult.intent
        // Without the photo picker, mixed media falls back to GET_CONTENT for any type, with
        // multiple selection allowed.
        assertEquals(Intent.ACTION_GET_CONTENT to "*/*", content.action to content.type)
        assertEquals(true, content.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
    }
}

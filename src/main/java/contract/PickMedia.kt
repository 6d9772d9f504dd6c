/*
 * Builds photo-picker intents. The media type's MIME type narrows the picker, and the
 * multiple-item subclass adds the maximum count.
 */
package contract

import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import request.MediaRequest

/** Builds the system photo-picker intent for one item of the requested media type. */
open class PickMedia {
    sealed class MediaType(val mimeType: String?)

    class ImageAndVideo : MediaType(null) {
        companion object { @JvmField val INSTANCE = ImageAndVideo() }
    }

    class VideoMediaType : MediaType("video/*") {
        companion object { @JvmField val INSTANCE = VideoMediaType() }
    }

    open fun createIntent(context: Context, input: MediaRequest): Intent =
        Intent(MediaStore.ACTION_PICK_IMAGES).apply { input.mediaType.mimeType?.let { type = it } }
}

/** The photo-picker intent for up to [maxItems] items. */
class PickMultipleMedia(private val maxItems: Int) : PickMedia() {
    override fun createIntent(context: Context, input: MediaRequest): Intent =
        super.createIntent(context, input).putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxItems)
}

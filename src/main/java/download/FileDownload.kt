/*
 * Copies the URL's stream to the file on a new thread. On an IOException the partial file is
 * deleted and the listener is never called.
 */
package download

import java.io.File
import java.io.IOException
import java.net.URL
import kotlin.concurrent.thread

/** Downloads [url] to [dest] on a background thread, then hands [dest] to the listener. */
class FileDownload(private val url: String, private val dest: File, private val listener: Listener) {
    fun interface Listener {
        fun onDownloaded(file: File)
    }

    fun execute() {
        thread {
            try {
                URL(url).openStream().use { input -> dest.outputStream().use { input.copyTo(it) } }
            } catch (e: IOException) {
                dest.delete()
                return@thread
            }
            // Runs on the download thread, not the caller's.
            listener.onDownloaded(dest)
        }
    }
}

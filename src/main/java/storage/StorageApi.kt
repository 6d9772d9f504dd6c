package storage

import android.content.Context
import app.plugin.PluginLifecycle
import bridge.MessageHandler
import channel.MessageChannel
import pigeon.PigeonMessages
import java.io.File

object StorageMessages {
    interface HostApi

    /** Which app directory is read: the cache directory, else the files directory. */
    class StoreOptions(val cache: Boolean?)

    /** Keeps the paths ending with [suffix]. */
    class ListFilter(val suffix: String?)

    @JvmStatic
    fun wrapError(t: Throwable) = PigeonMessages.wrapError(t)
}

/** Lists the files the app stores. */
class StorageApi : StorageMessages.HostApi, PluginLifecycle {
    private lateinit var context: Context

    /** The sorted paths under directory [name], through its subdirectories when [recursive]. */
    fun query(name: String?, recursive: Boolean?, options: StorageMessages.StoreOptions?, filter: StorageMessages.ListFilter?): List<String> {
        val root = File(if (options?.cache == true) context.cacheDir else context.filesDir, name ?: "")
        val files = if (recursive == true) root.walk().drop(1) else root.listFiles().orEmpty().asSequence()
        return files.map { it.relativeTo(root).path }.filter { it.endsWith(filter?.suffix ?: "") }.sorted().toList()
    }

    override fun onAttachedToEngine(binding: PluginLifecycle.PluginBinding) {
        context = binding.context
        MessageChannel(binding.messenger, QUERY).setMessageHandler(MessageHandler(this, 17))
    }

    override fun onDetachedFromEngine(binding: PluginLifecycle.PluginBinding) = binding.messenger.removeHandlers(PREFIX)

    companion object {
        const val PREFIX = "dev.flutter.pigeon.storage."
        const val QUERY = PREFIX + "StorageApi.query"
    }
}

package reporting

import android.util.Log
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/** A session's files, under [root]/<sessionId>/. */
class SessionFiles(val root: File) {
    fun getSessionFile(sessionId: String, fileName: String): File = File(File(root, sessionId).apply { mkdirs() }, fileName)
}

/** Writes a session's metadata (user id, custom keys) into its files in [fileStore]. */
class MetaDataStore(@JvmField val fileStore: SessionFiles) {
    fun writeUserData(sessionId: String, userId: String?) =
        fileStore.getSessionFile(sessionId, "user-data").writeText(JSONObject().put("userId", userId).toString(), Charsets.UTF_8)

    fun writeKeyData(sessionId: String, keys: Map<*, *>, internal: Boolean) =
        fileStore.getSessionFile(sessionId, if (internal) "internal-keys" else "keys").writeText(JSONObject(keys).toString(), Charsets.UTF_8)

    companion object {
        /** Deletes the rollouts file, logging [message]. */
        @JvmStatic fun safeDeleteRolloutsStateFile(file: File, message: String) {
            Log.d("FirebaseCrashlytics", message)
            safeDeleteRolloutsStateFile(file)
        }

        /** The rollout maps as JSON text. */
        @JvmStatic fun serializeRollouts(list: List<*>): String =
            JSONObject().put("rollouts", JSONArray(list.map { JSONObject(it as Map<*, *>) })).toString()

        @JvmStatic fun safeDeleteRolloutsStateFile(file: File) {
            file.delete()
        }
    }
}

/** A session's user metadata: the user id and the [metaDataStore] that persists it. */
class UserMetadata(@JvmField val metaDataStore: MetaDataStore) {
    @Volatile var userId: String? = null
}

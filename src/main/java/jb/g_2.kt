package jb

import android.util.Log
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/** A session's files, under [root]/<sessionId>/. */
class SessionFiles(val root: File) {
    fun g(sessionId: String, fileName: String): File = File(File(root, sessionId).apply { mkdirs() }, fileName)
}

/** Writes a session's metadata (user id, custom keys) into its files in [a]. */
class g_2(@JvmField val a: SessionFiles) {
    fun i(sessionId: String, userId: String?) =
        a.g(sessionId, "user-data").writeText(JSONObject().put("userId", userId).toString(), Charsets.UTF_8)

    fun h(sessionId: String, keys: Map<*, *>, internal: Boolean) =
        a.g(sessionId, if (internal) "internal-keys" else "keys").writeText(JSONObject(keys).toString(), Charsets.UTF_8)

    companion object {
        /** Deletes the rollouts file, logging [message]. */
        @JvmStatic fun g(file: File, message: String) {
            Log.d("FirebaseCrashlytics", message)
            f(file)
        }

        /** The rollout maps as JSON text. */
        @JvmStatic fun e(list: List<*>): String =
            JSONObject().put("rollouts", JSONArray(list.map { JSONObject(it as Map<*, *>) })).toString()

        @JvmStatic fun f(file: File) {
            file.delete()
        }
    }
}

/** A session's user metadata: the user id and the writer [a] that persists it. */
class m_2(@JvmField val a: g_2) {
    @Volatile var userId: String? = null

    fun a(): String? = userId
}

/*
 * Keeps the apps in one name-keyed registry, shared by the companion and guarded by the map's own
 * lock. The map keeps insertion order, so all() lists apps in the order they were created.
 */
package apps

import android.content.Context

/** A Firebase app: its name, options and flags. The companion keeps the apps by name. */
class AppInstance(val name: String, val options: Map<String, String?>) {
    /**
     * Volatile, so a flag set on a worker thread is seen by other threads.
     */
    @Volatile var dataCollectionEnabled = true
    @Volatile var resourceManagementEnabled = false

    companion object {
        const val DEFAULT = "[DEFAULT]"
        private val apps = LinkedHashMap<String, AppInstance>()

        /** The default app, created with the options in [context]'s string resources if it is not there yet. */
        fun initializeDefault(context: Context): AppInstance = synchronized(apps) {
            // getOrPut makes a repeat call return the first instance and ignore the new context.
            apps.getOrPut(DEFAULT) {
                // Each option is looked up as a string resource by name. A missing resource has
                // identifier 0, which gives a null value instead of a lookup that throws.
                AppInstance(DEFAULT, mapOf("apiKey" to "google_api_key", "appId" to "google_app_id",
                    "projectId" to "project_id").mapValues { (_, res) ->
                    context.resources.getIdentifier(res, "string", context.packageName)
                        .takeIf { it != 0 }?.let(context::getString)
                })
            }
        }

        fun all(): List<AppInstance> = synchronized(apps) { apps.values.toList() }

        /** The app named [name]; an unknown name throws. */
        fun get(name: String?): AppInstance =
            synchronized(apps) { apps[name] } ?: throw IllegalStateException("No Firebase app named '$name'")

        fun delete(name: String?) {
            // get throws for an unknown name before anything is removed. The nested lock is the
            // same monitor, which the thread already holds.
            synchronized(apps) { apps.remove(get(name).name) }
        }
    }
}

package ml

import org.json.JSONObject

/** Features of a clicked view for the app-event model. */
object FeatureExtractor {
    /**
     * Dense features of a view tree (`text`, `childviews` per node): node count, depth, text
     * length, and nodes whose text names the app. Null for empty view data.
     */
    @JvmStatic
    fun getDenseFeatures(viewData: JSONObject, appName: String): FloatArray? {
        if (viewData.length() == 0) return null
        val f = FloatArray(4)
        fun walk(view: JSONObject, depth: Int) {
            val text = view.optString("text").lowercase()
            f[0]++
            f[1] = maxOf(f[1], depth.toFloat())
            f[2] += text.length
            if (appName.isNotEmpty() && appName in text) f[3]++
            val children = view.optJSONArray("childviews") ?: return
            for (i in 0 until children.length()) walk(children.getJSONObject(i), depth + 1)
        }
        walk(viewData, 1)
        return f
    }

    /** The text feature: button text, screen and app. */
    @JvmStatic
    fun getTextFeature(buttonText: String, activityName: String, appName: String): String =
        "$buttonText | $activityName, $appName".lowercase()
}

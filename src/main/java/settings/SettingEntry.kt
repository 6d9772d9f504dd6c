package settings

import org.json.JSONObject

/** A setting parsed from JSON text `{"name":..., "primary":..., "secondary":...}`. */
class SettingEntry(source: String) {
    private val json = JSONObject(source)
    val name: String = json.getString("name")
    val primary: String? = json.optString("primary", null)
    val secondary: String? = json.optString("secondary", null)

    override fun toString(): String = JSONObject().put("primary", primary).put("secondary", secondary).toString()
}

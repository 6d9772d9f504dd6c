/*
 * Requests permissions through an activity; the answer arrives later with requestCode.
 */
package permissions

import android.app.Activity

object ActivityPermissions {
    @JvmStatic
    fun request(activity: Activity, permissions: Array<String>, requestCode: Int) =
        activity.requestPermissions(permissions, requestCode)
}

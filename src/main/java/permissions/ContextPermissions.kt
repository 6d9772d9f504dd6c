package permissions

import android.content.Context
import android.os.Process

object ContextPermissions {
    /** 0 (PERMISSION_GRANTED) when this process holds [permission]. */
    @JvmStatic
    fun check(context: Context, permission: String): Int =
        context.checkPermission(permission, Process.myPid(), Process.myUid())
}

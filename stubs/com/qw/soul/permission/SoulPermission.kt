// Replaces SoulPermission (com.qw.soul.permission), which is not served. The library asks the
// user for what is missing; this replacement only checks: onAllPermissionOk when the app holds
// every permission asked, else onPermissionDenied with the ones it lacks.
package com.qw.soul.permission

import android.app.Application
import android.content.pm.PackageManager
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener

class SoulPermission private constructor() {

    fun checkAndRequestPermissions(permissions: Permissions, listener: CheckRequestPermissionsListener) {
        val context = currentApplication()
        val all = permissions.permissionNames.map { Permission(it, context.checkSelfPermission(it)) }
        val refused = all.filter { it.grantResult != PackageManager.PERMISSION_GRANTED }
        if (refused.isEmpty()) {
            listener.onAllPermissionOk(all.toTypedArray())
        } else {
            listener.onPermissionDenied(refused.toTypedArray())
        }
    }

    companion object {
        private val instance = SoulPermission()

        @JvmStatic
        fun getInstance(): SoulPermission = instance

        /** The library finds the app by itself (it needs no init call); so does this one. */
        private fun currentApplication(): Application {
            return Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null) as Application
        }
    }
}

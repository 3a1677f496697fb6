// Replaces SoulPermission (com.qw.soul.permission), which is not served: the answer of
// checkAndRequestPermissions (the package name is the library's own spelling).
package com.qw.soul.permission.callbcak

import com.qw.soul.permission.bean.Permission

interface CheckRequestPermissionsListener {
    fun onAllPermissionOk(allPermissions: Array<Permission>)

    fun onPermissionDenied(refusedPermissions: Array<Permission>)
}

// Replaces SoulPermission (com.qw.soul.permission), which is not served: the permissions of one
// check.
package com.qw.soul.permission.bean

class Permissions private constructor(val permissionNames: Array<out String>) {
    companion object {
        @JvmStatic
        fun build(vararg permissions: String): Permissions = Permissions(permissions)
    }
}

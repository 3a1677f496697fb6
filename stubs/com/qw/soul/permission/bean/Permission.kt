// Replaces SoulPermission (com.qw.soul.permission), which is not served: one permission and
// whether the app holds it.
package com.qw.soul.permission.bean

class Permission(val permissionName: String, val grantResult: Int)

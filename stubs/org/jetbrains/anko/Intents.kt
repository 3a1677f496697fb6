// Replaces Anko's startActivity<T>() (org.jetbrains.anko, Anko Commons), which is not served:
// starts the activity T with no extras.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent

inline fun <reified T : Activity> Context.startActivity() {
    startActivity(Intent(this, T::class.java))
}

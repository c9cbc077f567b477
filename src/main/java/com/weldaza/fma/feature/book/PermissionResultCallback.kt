/*
 * Singleton callback that takes a map of permission names to grant flags and returns Unit for
 * every result.
 */
package com.weldaza.fma.feature.book

import androidx.activity.result.ActivityResultCallback

internal object PermissionResultCallback : ActivityResultCallback<Map<String, Boolean>> {
    // The result is not used.
    override fun onActivityResult(it: Map<String, Boolean>) = Unit
}

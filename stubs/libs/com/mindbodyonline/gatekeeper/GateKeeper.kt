// Stand-in for an outside library not served here: runtime permission requests whose results arrive as signals per key.
package com.mindbodyonline.gatekeeper

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

sealed class PermissionResult {
    abstract fun permission(): String
    class Granted<T>(private val permission: String) : PermissionResult() {
        override fun permission() = permission
    }
    class Denied(private val permission: String) : PermissionResult() {
        override fun permission() = permission
    }
}

class JobSignal(private val permission: String, private val result: PermissionResult?) {
    fun permission() = permission
    fun result() = result
}

object GateKeeper {
    private val signals = mutableMapOf<String, MutableLiveData<JobSignal>>()
    private val keys = mutableMapOf<Fragment, String>()

    fun signals(): Map<String, LiveData<JobSignal>> = signals

    fun hasPermission(fragment: Fragment, permission: String): Boolean =
        ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    fun register(activity: Activity, key: String, fragment: Fragment, owner: Any) {
        keys[fragment] = key
        signals.getOrPut(key) { MutableLiveData() }
    }

    fun subscribe(activity: Activity, key: String, fragment: Fragment) {
        keys[fragment] = key
    }

    /** Asks for [request]'s permission (first) with its rationale (second); the answer is signalled under the fragment's key. */
    fun requestPermission(fragment: Fragment, request: Pair<String, String>) {
        val key = keys[fragment] ?: return
        val permission = request.first
        val result = if (hasPermission(fragment, permission)) PermissionResult.Granted<Unit>(permission) else PermissionResult.Denied(permission)
        signals.getOrPut(key) { MutableLiveData() }.postValue(JobSignal(permission, result))
    }
}

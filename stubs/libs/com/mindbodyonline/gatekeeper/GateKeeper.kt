// Stand-in for an outside library not served here: the permission gatekeeper (only the members the app calls).
package com.mindbodyonline.gatekeeper

import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Whether a permission was given. */
sealed class PermissionStatus {
    data class Granted(val permission: String) : PermissionStatus()
    data class Denied(val permission: String) : PermissionStatus()
}

/** The answer to one permission request. */
class PermissionResult(val permission: String, val status: PermissionStatus)

/** A permission answer sent to the subscribers of a key. */
class JobSignal(private val permission: String, private val result: PermissionResult?) {
    fun permission(): String = permission
    fun result(): PermissionResult? = result
}

/** Asks Android for permissions and sends each answer to the requesting fragment's key (its class's simple name). */
object GateKeeper {
    private val signals = mutableMapOf<String, MutableLiveData<JobSignal>>()

    fun signals(): Map<String, LiveData<JobSignal>> = signals

    /** Opens the channel for [key]; its answers are observed through [signals]. */
    fun subscribe(activity: FragmentActivity, key: String, owner: LifecycleOwner) {
        signals.getOrPut(key) { MutableLiveData() }
    }

    fun hasPermission(fragment: Fragment, permission: String): Boolean =
        ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    /** Asks for the permission of [request] (permission to rationale) unless it is held already. */
    fun requestPermission(fragment: Fragment, request: Pair<String, String>) {
        val permission = request.first
        val key = fragment.javaClass.simpleName
        if (hasPermission(fragment, permission)) return send(key, permission, true)
        fragment.requireActivity().activityResultRegistry
            .register("gatekeeper:$key:$permission", ActivityResultContracts.RequestPermission()) { granted -> send(key, permission, granted) }
            .launch(permission)
    }

    private fun send(key: String, permission: String, granted: Boolean) {
        val status = if (granted) PermissionStatus.Granted(permission) else PermissionStatus.Denied(permission)
        signals.getOrPut(key) { MutableLiveData() }.value = JobSignal(permission, PermissionResult(permission, status))
    }
}

// Stand-in for an outside library not served here: the permission gatekeeper (only the members the app calls).
// It asks Android for the permission and sends each answer once, to the screen of the requesting fragment's key that
// observes when it comes (a screen opened later does not get an earlier answer).
package com.mindbodyonline.gatekeeper

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** Whether a permission was given. */
sealed class PermissionStatus {
    data class Granted(val permission: String) : PermissionStatus()
    data class Denied(val permission: String) : PermissionStatus()
}

/** The answer to one permission request. */
sealed class PermissionResult(val permission: String) {
    abstract val status: PermissionStatus

    fun permission(): String = permission

    class Granted<T>(permission: String) : PermissionResult(permission) {
        override val status: PermissionStatus get() = PermissionStatus.Granted(permission)
    }

    class Denied(permission: String) : PermissionResult(permission) {
        override val status: PermissionStatus get() = PermissionStatus.Denied(permission)
    }
}

/** A permission answer sent to the subscribers of a key. */
class JobSignal(private val permission: String, private val result: PermissionResult?) {
    fun permission(): String = permission
    fun result(): PermissionResult? = result
}

/** A key's answers: each goes to the observers present when it is sent, once; a later observer gets none of the earlier. */
private class Answers : MutableLiveData<JobSignal>() {
    private var sent = 0

    fun send(signal: JobSignal) {
        sent++
        value = signal
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in JobSignal>) {
        val since = sent
        super.observe(owner, Observer { if (sent > since) observer.onChanged(it) })
    }
}

object GateKeeper {
    private val signals = mutableMapOf<String, Answers>()

    fun signals(): Map<String, LiveData<JobSignal>> = signals

    /** Opens the channel for [key] (the requesting fragment's class's simple name); answers come through [signals]. */
    fun subscribe(activity: Activity, key: String, owner: Any) {
        signals.getOrPut(key) { Answers() }
    }

    fun register(activity: Activity, key: String, fragment: Fragment, owner: Any) = subscribe(activity, key, owner)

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
        val result = if (granted) PermissionResult.Granted<Unit>(permission) else PermissionResult.Denied(permission)
        signals.getOrPut(key) { Answers() }.send(JobSignal(permission, result))
    }
}

package com.weldaza.fma.feature.book

import android.Manifest
import com.weldaza.fma.R
import com.mindbodyonline.gatekeeper.GateKeeper
import com.mindbodyonline.gatekeeper.PermissionResult
import com.mindbodyonline.gatekeeper.PermissionStatus
import pairs.CoordinatePairs

internal class PermissionResultHandler(
    private val permissions: Array<String>,
    private val fragment: ClassDetailFragment
) : (PermissionResult) -> Unit {
    override fun invoke(result: PermissionResult) = onPermissionResult(result)

    /**
     * Ignores results for permissions outside this handler's list, so a shared GateKeeper callback
     * cannot start calendar work for unrelated requests.
     */
    private fun onPermissionResult(result: PermissionResult) {
        if (result.permission in permissions) {
            when (val status = result.status) {
                // If permission was just approved, make a call that will add calendar events on success
                is PermissionStatus.Granted -> {
                    // A granted write permission is followed by a request for read permission.
                    if (status.permission == Manifest.permission.WRITE_CALENDAR)
                        // A second request for the read permission comes back through this
                        // handler. It takes the else path and loads calendars only after that
                        // grant.
                        GateKeeper.requestPermission(
                            fragment,
                            CoordinatePairs.of(
                                Manifest.permission.READ_CALENDAR,
                                fragment.getString(R.string.permission_request_utility_rationale_message_calendar)
                            )
                        )
                    else
                        fragment.viewModelOf().headerViewModel.loadCalendars(CalendarListHandler(fragment))
                }
                // Permission was not approved
                is PermissionStatus.Denied -> fragment.onPermissionDenied()
                else -> Unit
            }
        }
    }
}

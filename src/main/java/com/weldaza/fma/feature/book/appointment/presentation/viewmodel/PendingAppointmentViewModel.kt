/*
 * Keeps the appointment the user is building across the booking screens. confirmReservation stores
 * the chosen service and starts a fresh PendingAppointmentData. setStaff then fills in staff and
 * location, resolving the ids the cart needs through GetStandardId and GetAppointmentLocation, and
 * setStartDateTime adds the start. clear resets everything but the service; its service ref is set
 * only after confirmReservation has stored service data.
 */
package com.weldaza.fma.feature.book.appointment.presentation.viewmodel

import androidx.lifecycle.ViewModel
import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.weldaza.fma.core.domain.interactor.GetStandardId
import com.weldaza.fma.core.domain.invoke
import com.weldaza.fma.feature.book.appointment.domain.interactor.GetAppointmentLocation
import com.weldaza.fma.feature.book.appointment.domain.model.PendingServiceData
import com.weldaza.fma.model.Staff
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** Something the cart knows by its standard id. */
data class StandardRef(val standardId: String?)

/** Services a staff member books without the summary step. */
data class ExpressService(val staffIds: List<String>)

/** The appointment being put together: service, location, staff, start and length. */
class PendingAppointmentData(val service: StandardRef?) {
    /**
     * These are mutable so the view model can fill them step by step, while the service is fixed
     * when the object is built.
     */
    var location: StandardRef? = null
    var staff: Staff? = null
    var showStaffName: Boolean = false
    var startDateTime: String? = null
    var duration: Int? = null
        /**
         * duration is read-only from outside and changes only through setDuration.
         */
        private set

    fun setDuration(duration: Int?) {
        this.duration = duration
    }
}

/**
 * The appointment chosen in the booking flow, shared by the flow's screens (one per activity). Made by the
 * activity through Koin or by a screen's default factory, so it takes its use cases from Koin itself.
 */
class PendingAppointmentViewModel : ViewModel(), KoinComponent {
    /**
     * by inject() resolves each use case from Koin on first use, so Koin must be started before
     * setStaff runs.
     */
    private val getStandardId: GetStandardId by inject()
    private val getAppointmentLocation: GetAppointmentLocation by inject()

    var pendingServiceData: PendingServiceData? = null
        private set
    var pendingAppointmentData: PendingAppointmentData? = null
        private set
    var expressServices: List<ExpressService>? = null

    /** Starts a booking of [data]'s service. */
    fun confirmReservation(data: PendingServiceData) {
        pendingServiceData = data
        clear()
    }

    /** Forgets staff, start and length; the service stays. */
    fun clear() {
        // A new object each time, so staff, location, start and duration all start over. With no
        // service data, the service ref is null.
        pendingAppointmentData = PendingAppointmentData(pendingServiceData?.let { StandardRef(it.standardId.getStandardId()) })
    }

    /** Takes [staff] with the cart's id for them, and the location's, which the cart needs. */
    suspend fun setStaff(staff: Staff, showStaffName: Boolean) {
        // Does nothing until a reservation has been started.
        val data = pendingAppointmentData ?: return
        // The staff member's own standardId is used when set. Otherwise it is looked up from the
        // numeric id under the staff source key, and it stays null if the lookup finds nothing.
        val staffStandardId = staff.standardId
            ?: getStandardId(staff.id.toString() to StandardIdSourceKeys.STAFF)?.getStandardId()
        // Stores a copy carrying the resolved id, leaving the caller's Staff unchanged.
        data.staff = staff.copy(standardId = staffStandardId)
        data.showStaffName = showStaffName
        // The location is resolved only once per booking and is kept across later staff changes
        // until clear runs.
        if (data.location == null) data.location = StandardRef(getAppointmentLocation()?.id)
    }

    fun setStartDateTime(startDateTime: ZonedDateTime?) {
        // The start is written in ISO form with its offset, such as +02:00 after the time, and
        // null clears it. Nothing is stored before a booking has started.
        pendingAppointmentData?.startDateTime = startDateTime?.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    }
}

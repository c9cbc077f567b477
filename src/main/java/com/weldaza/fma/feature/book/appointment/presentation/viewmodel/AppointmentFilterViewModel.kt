/*
 * Holds the staff filter for the bookable-times screen. setStaff is called with each fresh load
 * and trims the current pick to people still present. filterSchedule records a new pick and
 * returns the schedule narrowed to it. Both go through select, which posts the size of the pick.
 * The screen observes showStaffName, showFilter and selectedFilterCount as LiveData.
 */
package com.weldaza.fma.feature.book.appointment.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.weldaza.fma.core.domain.StaffDomain
import com.weldaza.fma.model.ScheduleItem
import java.time.LocalDate

/** The staff filter of the bookable-times screen: who offers the service and whom the user picked. */
class AppointmentFilterViewModel : ViewModel() {
    /**
     * These are plain properties set only inside this class, so unlike the LiveData they change at
     * once, on the calling thread.
     */
    var allStaff: List<StaffDomain> = emptyList()
        private set
    var selectedStaff: List<StaffDomain> = emptyList()
        private set

    /**
     * postValue lets these be set from any thread. Observers get the value later on the main
     * thread, and a second quick post can replace the first before it is delivered.
     */
    private val showStaffNameMutable = MutableLiveData(false)
    private val showFilterMutable = MutableLiveData(false)
    private val selectedCountMutable = MutableLiveData(0)

    /** Names show on the times when more than one person offers them. */
    val showStaffName: LiveData<Boolean> = showStaffNameMutable
    val showFilter: LiveData<Boolean> = showFilterMutable
    val selectedFilterCount: LiveData<Int> = selectedCountMutable

    val staffDomains: List<StaffDomain> get() = allStaff
    val selectedStaffDomains: List<StaffDomain> get() = selectedStaff

    /** The staff of a fresh load; picks of people no longer offering the service are dropped. */
    fun setStaff(staff: List<StaffDomain>) {
        allStaff = staff
        // Picks are matched by staffId. Example: with A and B picked and a new load of A and C,
        // the pick becomes A and the count posts 1.
        select(selectedStaff.filter { picked -> staff.any { it.staffId == picked.staffId } })
        showStaffNameMutable.postValue(staff.size > 1)
        // The filter shows whenever anyone offers the service, even if only one person does.
        showFilterMutable.postValue(staff.isNotEmpty())
    }

    /** Keeps [selected] as the pick and answers each day's times of the picked staff (all staff when none is picked). */
    fun filterSchedule(selected: List<StaffDomain>, scheduleByDate: Map<LocalDate, List<ScheduleItem>>): Map<LocalDate, List<ScheduleItem>> {
        select(selected)
        // An empty pick means no filtering, so the same map comes back.
        if (selected.isEmpty()) return scheduleByDate
        val ids = selected.map { it.staffId }.toSet()
        // Every date stays as a key, so a day whose times all belong to unpicked staff maps to an
        // empty list.
        return scheduleByDate.mapValues { (_, items) -> items.filter { it.staff?.id in ids } }
    }

    private fun select(selected: List<StaffDomain>) {
        selectedStaff = selected
        selectedCountMutable.postValue(selected.size)
    }
}

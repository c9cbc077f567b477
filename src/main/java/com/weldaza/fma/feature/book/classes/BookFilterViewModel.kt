/*
 * Loads one day's classes for the selected location and the tab's programs, then narrows them to
 * the picked staff. The pipeline combines the selected-location flow with the chosen day. Each
 * change starts a new load through flatMapLatest, which drops a load still running. A thrown error
 * becomes a Failure carrying its message. Every load rewrites staffDomains from the unfiltered
 * result, and only then is the result combined with the picked staff. Because of that order,
 * changing the staff filter refilters the last result without fetching again.
 */
package com.weldaza.fma.feature.book.classes

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ClassInstructor
import com.weldaza.fma.core.domain.StaffDomain
import com.weldaza.fma.feature.book.classes.domain.interactor.GetClasses
import com.weldaza.fma.feature.book.classes.domain.interactor.param.GetClassesParam
import com.weldaza.fma.feature.book.domain.ClassesResult
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import java.time.LocalDate

/** The class list of a Classes tab: the day's classes of the tab's programs, narrowed to the staff picked in its filter. */
class BookFilterViewModel(
    private val getClasses: GetClasses,
    getSelectedLocation: GetSelectedLocation,
) : ViewModel() {
    /** The tab's programs; null lists every program's classes. */
    var programIds: List<Int>? = null

    /**
     * Starts at the date on which the view model was created, and afterwards changes only through
     * selectDay.
     */
    private val selectedDay = MutableStateFlow(LocalDate.now())
    /**
     * An empty selection means no filter.
     */
    private val selectedStaff = MutableStateFlow(emptyList<StaffDomain>())

    /** The day the list shows, kept across the page's views. */
    val day: LocalDate get() = selectedDay.value

    /** Who teaches the day's classes, as the filter offers them. */
    var staffDomains: List<StaffDomain> = emptyList()
        /**
         * Written only by the loading pipeline, from every class of the day before the staff
         * filter, so the picker always offers everyone teaching that day. It is emptied when a
         * load fails, because a Failure gives no classes.
         */
        private set
    /**
     * Reads the current selection, so the picker can show who is already picked.
     */
    val selectedStaffDomains: List<StaffDomain> get() = selectedStaff.value

    /** The selected day's classes (reloaded when the location changes), of the picked staff when any is picked. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val classes: LiveData<ClassesResult> =
        combine(getSelectedLocation(Unit), selectedDay) { _, day -> day }
            .flatMapLatest { day -> flow { emit(getClasses(GetClassesParam(programIds, day.toString(), day.toString()))) }.catch { emit(ClassesResult.Failure(it.message)) } }
            .onEach { result -> staffDomains = (result as? ClassesResult.Success)?.classes.orEmpty().mapNotNull { it.staff() }.distinct() }
            .combine(selectedStaff) { result, staff -> if (result is ClassesResult.Success) result.copy(classes = byStaff(result.classes, staff)) else result }
            .catch { emit(ClassesResult.Failure(it.message)) }
            .asLiveData()

    /**
     * Setting the same day again does not reload, since a StateFlow ignores equal values.
     */
    fun selectDay(day: LocalDate) {
        selectedDay.value = day
    }

    /**
     * Triggers no network call. The combine step applies the new selection to the last loaded
     * result.
     */
    fun selectStaff(staff: List<StaffDomain>) {
        selectedStaff.value = staff
    }

    /**
     * Public, so byStaff can be used without a view model instance.
     */
    companion object {
        /** The classes taught by [staff]; all of them when no one is picked. */
        fun byStaff(classes: List<ClassEntity>, staff: List<StaffDomain>): List<ClassEntity> {
            // Matching is by staffId only, so two StaffDomain objects with the same id count as
            // the same person.
            val ids = staff.map { it.staffId }.toSet()
            // With a selection, classes whose instructor gives no staff are dropped, because a
            // null id is never in the set. For example, picking ids {3} keeps a class taught by
            // staff 3 and drops an unassigned one.
            return if (ids.isEmpty()) classes else classes.filter { it.staff()?.staffId in ids }
        }

        /**
         * Primary, substitute and assigned instructors all count as the class's staff. Any other
         * instructor kind yields null, so such a class never appears in the picker or in a
         * filtered list.
         */
        private fun ClassEntity.staff(): StaffDomain? {
            val info = when (val instructor = instructor) {
                is ClassInstructor.Primary -> instructor.staff
                is ClassInstructor.Substitute -> instructor.staff
                is ClassInstructor.Assigned -> instructor.staff
                else -> return null
            }
            // Only the id, the name and the class location's site id are filled in. Classes taught
            // by the same person in the same site therefore give the same values for distinct() to
            // compare.
            return StaffDomain(info.id, null, info.name, null, null, null, null, null, location.siteId, null, null, false)
        }
    }
}

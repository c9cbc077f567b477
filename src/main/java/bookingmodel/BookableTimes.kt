/*
 * State types of the appointment times screen: the result of loading bookable times, the state of
 * the staff list, and the state of the screen.
 */
package bookingmodel

import com.weldaza.fma.core.domain.StaffDomain
import com.weldaza.fma.feature.book.appointment.domain.model.AppointmentBookableTimesErrors
import com.weldaza.fma.model.ScheduleItem
import java.time.LocalDate

/** Bookable times as the times screen gets them. */
sealed class BookableTimesResult {
    data class Success(val times: List<ScheduleItem>) : BookableTimesResult()
    /**
     * ErrorCode carries a known error type, while ErrorMessage carries free text that may be null.
     */
    data class ErrorCode(val code: AppointmentBookableTimesErrors) : BookableTimesResult()
    data class ErrorMessage(val message: String?) : BookableTimesResult()
}

/** The staff who offer the appointment type. */
sealed class StaffListUIState {
    object Loading : StaffListUIState()
    object Error : StaffListUIState()
    data class Ready(val staff: List<StaffDomain>) : StaffListUIState()
}

/** The times screen: loading, the staff of a fresh load, the schedule by day, or an error. */
sealed class BookableTimesUiState {
    object Loading : BookableTimesUiState()
    /**
     * Loaded holds the staff of a fresh load, while Ready maps each date to its schedule items.
     */
    data class Loaded(val staffList: List<StaffDomain>) : BookableTimesUiState()
    data class Ready(val scheduleByDate: Map<LocalDate, List<ScheduleItem>>) : BookableTimesUiState()
    data class Error(val message: String? = null) : BookableTimesUiState()
}

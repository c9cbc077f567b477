package query

import com.weldaza.fma.feature.profile.domain.VisitEntityDirection

/** Which visits a schedule list asks for. */
data class VisitQuery(
    val maxVisible: Int,
    val startingPage: Int,
    val isUnfinalized: Boolean,
    val isUnfinalizedAppointment: Boolean,
    val isUnfinalizedVenueBasedIntroOrder: Boolean,
    val isUnfinalizedVenueBasedSingleClassOrder: Boolean,
    val direction: VisitEntityDirection,
)

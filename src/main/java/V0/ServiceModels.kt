/*
 * Models for choosing an appointment service: ServiceMapper turns fetched services into
 * ServiceItem rows that ServicesUiState.Success lists, and ServiceItem2 holds the chosen service
 * for its sheet, with a PriceState that starts at Loading.
 */
package V0

import booking.AppointmentService

/** An appointment service row: [subtitle] is its description. */
data class ServiceItem(val id: Int, val name: String, val subtitle: String?, val quantity: Int?, val defaultTimeLength: Int?)

/** The price shown for a chosen service. */
sealed class PriceState {
    object Loading : PriceState()
    object None : PriceState()
    object Unavailable : PriceState()
    data class Amount(val formattedAmount: String, val optionsCount: Int) : PriceState()
}

/** The chosen service as its sheet shows it. */
data class ServiceItem2(
    val name: String = "",
    val quantityVisible: Boolean = false,
    val quantity: Int? = null,
    val description: String? = null,
    val priceState: PriceState = PriceState.Loading,
)

sealed class ServicesUiState {
    object Loading : ServicesUiState()
    object Error : ServicesUiState()
    data class Success(val items: List<ServiceItem>) : ServicesUiState()
}

object ServiceMapper {
    /**
     * Each service becomes a row with quantity 1 and its description as the subtitle.
     */
    fun map(services: List<AppointmentService>) = services.map { ServiceItem(it.id, it.name, it.description, 1, it.defaultTimeLength) }
}

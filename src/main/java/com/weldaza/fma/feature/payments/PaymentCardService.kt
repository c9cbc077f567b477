/*
 * Defines the payment backend's card-storing call and registers it in a Koin module together with
 * the payment choice view model. The request and reply are kotlinx.serialization classes. They are
 * turned to and from the call's body by the converter of the Retrofit instance, which Koin must
 * already provide.
 */
package com.weldaza.fma.feature.payments

import kotlinx.serialization.Serializable
import com.weldaza.fma.views.viewmodels.SelectPaymentsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

/** A new card as the client typed it; [expiration] is "MM/YY". */
@Serializable
data class NewCardRequest(
    val number: String,
    val expiration: String,
    val cvc: String,
    val name: String,
    val postalCode: String,
    val clientId: String? = null,
    val isDefault: Boolean = false,
)

/** A card kept on the client's file. */
@Serializable
data class StoredCardDto(val id: String, val type: String)

/** The payment service's card store. */
interface PaymentCardService {
    @POST("payments/cards")
    suspend fun storeCard(@Body request: NewCardRequest): StoredCardDto
}

/** The card store and the payment choice screen's view model. */
val paymentsModule = module {
    // One shared service, built from the injected Retrofit when it is first requested.
    single { get<Retrofit>().create(PaymentCardService::class.java) }
    viewModel { SelectPaymentsViewModel() }
}

/*
 * Applies the result of loading a class's details to the ClassDetailViewModel. On success it
 * publishes the entity, binds each child view model, handles follow-up work for a booked class and
 * a cancellable visit, and then calls onLoaded. On failure it decides whether to show a
 * full-screen error and clears the busy flag. The booking state is refreshed at the end whatever
 * the outcome.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.viewModelScope
import com.android.volley.NoConnectionError
import com.weldaza.fma.R
import com.weldaza.fma.core.data.remote.exception.NoNetworkException
import com.weldaza.fma.core.domain.BookingStatus
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.functional.Result2
import com.weldaza.fma.feature.book.presentation.ClassDetailsState
import emptyscreen.EmptyScreenConfig
import cart.ViewEvent
import kotlinx.coroutines.launch

internal class LoadClassResultCollector(
    private val model: ClassDetailViewModel,
    private val onLoaded: ((ClassEntity) -> Unit)?,
) {
    suspend fun handle(result: Result2<ClassDetailsState>) {
        when (result) {
            is Result2.Success -> {
                val classEntity = result.value.classEntity
                // Assigning value rather than posting requires this to run on the main thread.
                ClassDetailViewModel.getClassDetailLiveData(model).value = classEntity
                with(model) {
                    headerViewModel.bind(classEntity)
                    userViewModel.setUserEntity(classEntity)
                    staffViewModel.setStaffAndAssistants(
                        staff = classEntity.instructor,
                        assistants = classEntity.assistants
                    )
                    locationViewModel.bind(classEntity.location)
                    descriptionViewModel.bind(classEntity)

                    val bookabilityState = classEntity.bookabilityState
                    if (bookabilityState is BookingStatus.Booked) {
                        // Cancellation loading runs only when the class is booked and a pending
                        // spot id exists.
                        if (ClassDetailViewModel.getPendingSpotId(model) != null) {
                            ClassDetailViewModel.loadVisitCancellation(model, classEntity)
                        }

                        // When this flag is on, a booked class also calls cancelClass on the cart
                        // repository with ClassLoaded. It then queries the guest booking setting
                        // on the model's dispatcher, and a null setting or null result posts no
                        // dialog.
                        if (DevelopmentFlags.BOBOAG_MAKE_BOOKINGS_V1.isEnabled()) {
                            ClassDetailViewModel.getCartRepository(model).cancelClass(
                                ViewEvent.ClassLoaded
                            )
                            viewModelScope.launch(ClassDetailViewModel.getDispatcher(model)) {
                                ClassDetailViewModel.getGuestBookingCoreSetting(model)?.invoke(Unit)
                                    ?.let {
                                        // postValue is used because this runs on the injected
                                        // dispatcher.
                                        model.dialogVisible.postValue(it)
                                    }
                            }
                        }
                    }

                    // This is checked for every loaded class, booked or not. A null visit state
                    // skips the dialog.
                    ClassDetailViewModel.getVisitStateLiveData(model).value?.let { visitState ->
                        if (visitState.isVisitCancellable()) {
                            ClassDetailViewModel.getDialogState(model).postValue(classEntity)
                        }
                    }

                    // Called last, after binding and dialog queuing are done.
                    onLoaded?.invoke(classEntity)
                }
            }

            is Result2.Failure -> {
                val error = result.error
                // Connection errors hide the empty screen instead of showing the generic loading
                // error.
                if (error is NoNetworkException || error is NoConnectionError) {
                    model.emptyScreenViewModel.hide()
                } else {
                    model.emptyScreenViewModel.show(
                        EmptyScreenConfig(
                            errorMessageResId = R.string.error_message_loading_data,
                            isFullScreenMessageVisible = true
                        )
                    )
                }
                // Every failure, whether or not it is a connection error, clears the busy
                // flag.
                model.busyLiveData.postValue(false)
            }

            else -> Unit
        }
        // Runs after success, failure and any other result alike.
        ClassDetailViewModel.refreshBookingState(model)
    }
}

/*
 * The closed set of messages the class screen can show, mostly objects with no payload. Snackbar
 * is a plain class holding a callback, so two snackbars are equal only if they are the same
 * object. The data classes compare by value.
 */
package com.weldaza.fma.feature.book.presentation

import com.weldaza.fma.feature.book.presentation.viewmodel.PopupInfo
import com.weldaza.fma.feature.book.presentation.viewmodel.Resource

/** Messages the class screen shows (snackbars and dialogs). */
sealed class ClassMessage {
    object ClassNotFound : ClassMessage()
    object BookingFailed : ClassMessage()
    object Unavailable : ClassMessage()
    object Unknown : ClassMessage()
    object Full : ClassMessage()
    object WaitlistCancelFailed : ClassMessage()
    object CancelError : ClassMessage()
    data class CheckInFailed(val error: Throwable) : ClassMessage()
    data class CancelFailed(val locationName: String) : ClassMessage()
    class Snackbar(val message: Resource, val action: () -> Unit) : ClassMessage()
    data class Dialog(val title: Resource, val subtitle: Resource, val popUpInfo: PopupInfo) : ClassMessage()
}

/*
 * Builds the bottom sheets shown after a booking succeeds. Each sheet reads a
 * BookingSuccessBottomSheetState and switches on the subtype of its type field (appointment,
 * single class, class list, or null) to pick a heading and details. Click handling is passed back
 * to the caller through lambdas. The three public sheets share one layout: a close icon pinned
 * top-end over a centered column that starts with a handle and ends with an add-to-calendar action
 * or a spacer. The private helpers turn an appointment or class into one localized sentence,
 * choosing the string resource by which optional values (first name, start time) are present.
 */
package com.weldaza.fma.feature.book

import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import datetime.TimeFormatter
import datetime.TimeZones
import com.weldaza.fma.core.compose.buttons.BrandButton
import com.weldaza.fma.core.compose.theme.ThemeColors
import com.weldaza.fma.core.domain.ClassDateTime
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.feature.authentication.domain.interactor.FeatureFlagKey
import com.weldaza.fma.feature.common.composables.BottomSheetHandle
import com.weldaza.fma.feature.common.composables.TextButtons
import com.weldaza.fma.model.Appointment

/**
 * General success sheet. The heading, the icon and the details body each depend on state.type, and
 * each is decided separately. When type is null, the sheet shows only the close icon, the handle,
 * the dialog graphic and the bottom action.
 */
@Composable
fun BookingSuccessBottomSheet(
    modifier: Modifier = Modifier,
    state: BookingSuccessBottomSheetState,
    onAddToCalendarClick: () -> Unit = { },
    onCloseClick: () -> Unit = { },
) {
    // Headings are chosen per state subtype, and only appointments look at
    // isAppointmentReservation. The else branch is reached when type is null, and then no heading
    // is drawn.
    val bsHeadingText: String? = when (state.type) {
        is BookingState.AppointmentState -> {
            val id =
                if (state.isAppointmentReservation)
                    R.string.appointment_reserved
                else
                    R.string.appointment_booked
            stringResource(id = id)
        }

        is BookingState.ClassState -> {
            stringResource(id = R.string.class_booked)
        }

        is BookingState.ClassListState -> {
            stringResource(id = R.string.classes_booked)
        }

        else -> null
    }

    // The Box lets the close icon overlay the column's top-end corner. Without it, the icon would
    // take its own row and push the content down.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        contentAlignment = Alignment.TopStart
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_close),
            contentDescription = stringResource(id = R.string.close),
            modifier = Modifier
                .padding(16.dp)
                .align(Alignment.TopEnd)
                .clickable {
                    onCloseClick()
                },
            tint = ThemeColors.iconTint(),
        )
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            BottomSheetHandle(
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )

            // A class list has no success graphic and goes straight to the heading and the list.
            // Every other type, including null, shows the 48dp dialog.
            if (state.type !is BookingState.ClassListState) {
                BookingSuccessDialog(
                    modifier = Modifier.padding(top = 16.dp),
                    dialogSize = 48.dp,
                )
            }

            bsHeadingText?.let {
                Text(
                    text = bsHeadingText,
                    style = MaterialTheme.typography.h6.copy(color = ThemeColors.titleText()),
                    modifier = Modifier.padding(16.dp)
                )
            }

            val paddedModifier =
                Modifier
                    .padding(horizontal = 36.dp)
                    .fillMaxWidth()

            // The when covers every subtype plus null, so adding a new BookingState subtype forces
            // this branch list to be updated. The smart casts to each subtype rely on state.type
            // being a stable property.
            when (state.type) {
                is BookingState.AppointmentState -> {
                    Text(
                        text = getAppointmentDetailsText(
                            appointment = state.type.appointment,
                            firstName = state.type.firstName,
                            isAppointmentReservation = state.isAppointmentReservation
                        ),
                        modifier = paddedModifier,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.body1.copy(color = ThemeColors.bodyText())
                    )
                }

                is BookingState.ClassState -> {
                    Text(
                        text = getClassDetailsText(
                            state.type.classObj,
                            state.type.firstName,
                        ),
                        modifier = paddedModifier,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.body1.copy(color = ThemeColors.bodyText())
                    )
                }

                is BookingState.ClassListState -> {
                    // Only the class list passes an explicit zone, the location's zoneId.
                    // Single-class text instead formats times in TimeZones.current().
                    MultipleClassBookingDetailsView(
                        classes = state.type.list,
                        zoneId = state.type.locationZoneId,
                        modifier = Modifier.padding(horizontal = 16.dp),
                    )
                }

                // A null type renders no details text.
                null -> Unit
            }

            // When the calendar action is hidden, a 16dp spacer keeps the sheet from ending flush
            // against the last text.
            if (!state.hideAddToCalendar) {
                BrandButton(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 24.dp)
                        .fillMaxWidth(),
                    onClick = onAddToCalendarClick
                ) { Text(stringResource(id = R.string.book_appointment_add_to_calendar)) }
            } else {
                Spacer(
                    modifier = Modifier.size(16.dp)
                )
            }
        }

    }
}

/**
 * Sheet variant built around sharing. Its heading is fixed rather than derived from the type. It
 * shows class details only for a ClassState, and the share button is always present. The
 * add-to-calendar button is a text button here, not a BrandButton.
 */
@Composable
fun BookingSuccessShareableBottomSheet(
    modifier: Modifier = Modifier,
    state: BookingSuccessBottomSheetState,
    onShareClick: () -> Unit = { },
    onAddToCalendarClick: () -> Unit = { },
    onCloseClick: () -> Unit = { },
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        contentAlignment = Alignment.TopStart
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_close),
            contentDescription = stringResource(id = R.string.close),
            modifier = Modifier
                .padding(16.dp)
                .align(Alignment.TopEnd)
                .clickable {
                    onCloseClick()
                },
            tint = ThemeColors.iconTint(),
        )
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            BottomSheetHandle(
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )

            Image(
                painter = painterResource(id = R.drawable.ic_clap),
                contentDescription = "clap",
                modifier = Modifier
                    .padding(top = 16.dp)
                    .size(96.dp)
            )

            val headingText: String = stringResource(id = R.string.share_success_heading)

            // headingText is non-null, so this block always runs.
            headingText.let {
                Text(
                    text = headingText,
                    style = MaterialTheme.typography.h6.copy(color = ThemeColors.titleText()),
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 16.dp),
                    textAlign = TextAlign.Center,
                )
            }

            // Appointment, class-list and null types show no details between the heading and the
            // share button.
            if (state.type is BookingState.ClassState) {
                BookedClassContent(model = state.type)
            }

            TextButtons(
                modifier = Modifier
                    .padding(start = 16.dp, end = 16.dp, top = 16.dp)
                    .fillMaxWidth(),
                color = ThemeColors.actionText(),
                onClick = { onShareClick() },
                text = stringResource(id = R.string.share),
                imageRes = R.drawable.ic_relax
            )

            if (!state.hideAddToCalendar) {
                TextButtons(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 16.dp)
                        .fillMaxWidth(),
                    color = ThemeColors.actionText(),
                    onClick = onAddToCalendarClick,
                    text = stringResource(id = R.string.book_appointment_add_to_calendar),
                    imageRes = R.drawable.ic_calendar,
                )
            } else {
                Spacer(
                    modifier = Modifier.size(16.dp)
                )
            }
        }

    }
}

@Composable
fun BookingSuccessAppointmentBottomSheet(
    modifier: Modifier = Modifier,
    state: BookingSuccessBottomSheetState,
    onAddToCalendarClick: () -> Unit = { },
    onCloseClick: () -> Unit = { },
) {
    // The heading depends only on the reservation flag. It is computed even when type is not an
    // appointment, in which case the sheet shows the heading without an item.
    val bsHeadingRes =
        if (state.isAppointmentReservation) R.string.appointment_reserved else R.string.appointment_booked

    Box(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        contentAlignment = Alignment.TopStart
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_close),
            contentDescription = stringResource(id = R.string.close),
            modifier = Modifier
                .padding(16.dp)
                .align(Alignment.TopEnd)
                .clickable {
                    onCloseClick()
                },
            tint = ThemeColors.iconTint(),
        )
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            BottomSheetHandle(
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )

            BookingSuccessDialog(
                modifier = Modifier.padding(top = 16.dp),
                dialogSize = 48.dp,
            )
            Text(
                text = stringResource(id = bsHeadingRes),
                style = MaterialTheme.typography.h6.copy(color = ThemeColors.titleText()),
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 16.dp),
                textAlign = TextAlign.Center,
            )

            // The safe cast leaves appointmentState null for any other type, so the item block is
            // skipped entirely.
            val appointmentState = state.type as? BookingState.AppointmentState
            appointmentState?.let {
                BookingSuccessAppointmentItem(
                    title = it.appointment?.sessionType?.name ?: "",
                    addOnCount = it.appointment?.numAddOns ?: 0,
                    duration = it.appointment?.durationMinutes(),
                    startDateTime = it.appointment?.localStartDateTime ?: return@let,
                    showDuration = state.showDuration,
                    showStaffName = state.showStaffName,
                    userName = it.firstName ?: "",
                    staffName = it.appointment?.staff?.name,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                )
            }

            // Same calendar-or-spacer rule as the other sheets, so the bottom spacing stays
            // consistent whichever action state is passed.
            if (!state.hideAddToCalendar) {
                TextButtons(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 16.dp)
                        .fillMaxWidth(),
                    color = ThemeColors.actionText(),
                    onClick = onAddToCalendarClick,
                    text = stringResource(id = R.string.book_appointment_add_to_calendar),
                    imageRes = R.drawable.ic_calendar,
                )
            } else {
                Spacer(
                    modifier = Modifier.size(16.dp)
                )
            }
        }
    }
}

/**
 * The bookingSuccessClassItem feature flag picks between the mapped item layout and the plain
 * sentence from BookedClassDetails. The flag is read on each recomposition.
 */
@Composable
private fun BookedClassContent(model: BookingState.ClassState) {
    if (FeatureFlagKey.bookingSuccessClassItem.isEnabled()) {
        with(model) {
            BookingSuccessClassItem(
                item = ClassItemMapper.map(this),
                modifier = Modifier.padding(16.dp)
            )
        }
    } else {
        BookedClassDetails(model = model)
    }
}

/**
 * Uses the same 36dp inset, centered body text and sentence as the ClassState branch of
 * BookingSuccessBottomSheet, so the two views look alike.
 */
@Composable
private fun BookedClassDetails(model: BookingState.ClassState) {
    Text(
        text = getClassDetailsText(
            model.classObj,
            model.firstName,
        ),
        modifier =
            Modifier
                .padding(horizontal = 36.dp)
                .fillMaxWidth(),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.body1.copy(color = ThemeColors.bodyText())
    )
}

/**
 * Picks one of four message resources from the reservation flag and whether a first name exists. A
 * missing session type name becomes an empty string in every case. The default of true only
 * matters to callers that omit the flag.
 */
@Composable
private fun getAppointmentDetailsText(
    appointment: Appointment?,
    firstName: String?,
    isAppointmentReservation: Boolean = true
): String {
    return when {
        // Example: a reservation with a null firstName and session "Yoga" formats
        // appointment_success_message_without_first_name with "Yoga".
        isAppointmentReservation && firstName == null -> {
            stringResource(
                R.string.appointment_success_message_without_first_name,
                appointment?.sessionType?.name ?: ""
            )
        }

        isAppointmentReservation && firstName != null -> {
            stringResource(
                R.string.appointment_success_message,
                firstName,
                appointment?.sessionType?.name ?: ""
            )
        }

        !isAppointmentReservation && firstName == null -> {
            stringResource(
                R.string.appointment_create_success_message_without_first_name,
                appointment?.sessionType?.name ?: ""
            )
        }

        else -> {
            // This branch covers a non-reservation with a first name. Kotlin cannot smart-cast
            // firstName across the earlier conditions, so orEmpty supplies the non-null String the
            // resource needs.
            stringResource(
                R.string.appointment_create_success_message,
                firstName.orEmpty(),
                appointment?.sessionType?.name ?: ""
            )
        }
    }

}

/**
 * Formats the class start with TimeZones.current(), then picks one of four resources depending on
 * whether firstName and the formatted start time are present. A dated schedule formats date and
 * time, while a date-only schedule formats the date alone.
 */
@Composable
private fun getClassDetailsText(classObj: ClassEntity, firstName: String? = null): String {
    val startTime = when (val dateTime = classObj.dateTime) {
        is ClassDateTime.ScheduleDateTime -> TimeFormatter.formatDateTime(dateTime.start, TimeZones.current())
        is ClassDateTime.DateOnlySchedule -> TimeFormatter.formatDate(dateTime.date, TimeZones.current())
    }
    val className = classObj.name
    val locationName = classObj.location.name

    // The formatter may yield null, and that case falls back to the resources without a start
    // time. Example: firstName null with a formatted start gives class_reserved_message(className,
    // startTime, locationName).
    return if (firstName != null && startTime != null) {
        stringResource(
            R.string.class_success_message,
            firstName,
            className,
            startTime,
            locationName,
        )
    } else if (firstName != null) {
        stringResource(
            R.string.class_success_message_without_start_time,
            firstName,
            className,
            locationName,
        )
    } else if (startTime != null) {
        stringResource(
            R.string.class_reserved_message,
            className,
            startTime,
            locationName,
        )
    } else {
        stringResource(
            R.string.class_reserved_message_without_start_time,
            className,
            locationName,
        )
    }
}

/** The appointment's length in minutes, when both its start and end are known. */
private fun Appointment.durationMinutes(): Int? {
    val start = localStartDateTime ?: return null
    val end = localEndDateTime ?: return null
    // Duration.between counts from start to end, and toMinutes truncates toward zero. For 10:00 to
    // 11:30 the result is 90. An end earlier than the start gives a negative count.
    return java.time.Duration.between(start, end).toMinutes().toInt()
}

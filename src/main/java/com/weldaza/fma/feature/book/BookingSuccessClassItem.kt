package com.weldaza.fma.feature.book

import androidx.compose.foundation.layout.Column
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.weldaza.fma.core.compose.theme.ThemeColors
import com.weldaza.fma.core.domain.ClassDateTime
import com.weldaza.fma.model.ClassData
import datetime.TimeFormatter
import java.time.ZoneId

/** A booked class as the success sheet lists it. */
data class BookingSuccessClassModel(val name: String, val time: String?, val place: String)

object ClassItemMapper {
    fun map(state: BookingState.ClassState): BookingSuccessClassModel = with(state.classObj) {
        val time = when (val dateTime = dateTime) {
            is ClassDateTime.ScheduleDateTime -> TimeFormatter.formatDateTime(dateTime.start, dateTime.start.zone)
            is ClassDateTime.DateOnlySchedule -> TimeFormatter.formatDate(dateTime.date, location.timeZone)
        }
        BookingSuccessClassModel(name, time, location.name)
    }
}

@Composable
fun BookingSuccessClassItem(item: BookingSuccessClassModel, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(item.name, style = MaterialTheme.typography.subtitle1.copy(color = ThemeColors.titleText()))
        Text(listOfNotNull(item.time, item.place).joinToString(" · "), style = MaterialTheme.typography.body2.copy(color = ThemeColors.bodyText()))
    }
}

/** Each class of a multi-class booking, its time in the location's zone. */
@Composable
fun MultipleClassBookingDetailsView(classes: List<ClassData>, zoneId: ZoneId, modifier: Modifier = Modifier) {
    Column(modifier) {
        classes.forEach {
            Text(listOfNotNull(it.name, TimeFormatter.formatDateTime(it.startDateTime, zoneId)).joinToString(" · "),
                style = MaterialTheme.typography.body1.copy(color = ThemeColors.bodyText()))
        }
    }
}

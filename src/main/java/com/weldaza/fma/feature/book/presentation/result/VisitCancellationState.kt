package com.weldaza.fma.feature.book.presentation.result

/** Whether a booked visit can still be cancelled, and at what cost. */
enum class VisitCancellationState { EARLY_CANCELLABLE, LATE_CANCELLABLE, NOT_CANCELLABLE }

// Stand-in for an outside library not served here: whether a visit can still be cancelled, and at what cost.
package com.mindbodyonline.domain

enum class VisitCancelStatus { CANCELLABLE, CANCELLABLE_LATE, NOT_CANCELLABLE }

/*
 * Each sort order carries the Date key that a comparator reads from a Pass.
 */
package com.weldaza.fma.core.domain

import java.util.Date

/** A key passes can be ordered by. */
enum class PassesSortOrderEntity(val key: (Pass) -> Date) {
    PAYMENT_DATE({ it.paymentDate }),
}

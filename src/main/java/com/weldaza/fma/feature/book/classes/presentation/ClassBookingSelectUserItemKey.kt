package com.weldaza.fma.feature.book.classes.presentation

import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser

// Content type of each list item; always null.
class ClassBookingSelectUserItemKey(
    private val items: List<FamilyAccountUser>
) : Function1<Int, Any?> {
    /**
     * Indexing still throws for an out-of-range position, even though the result is discarded.
     */
    override fun invoke(p1: Int): Any? {
        items[p1]
        return null
    }
}

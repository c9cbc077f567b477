/*
 * Buy-store rows as a sealed pair of cases.
 */
package com.weldaza.fma.core.domain

import com.mindbodyonline.domain.ProgramType

/** A row of a site's buy store: a program's category, or the site's auto-pay contracts. */
sealed class BuyCategory {
    /**
     * Both cases share it, so callers can read it without matching on the row type.
     */
    abstract val siteId: Long

    data class ProgramCategoryItem(
        val programId: Long,
        override val siteId: Long,
        val categoryName: String,
        val type: ProgramType,
    ) : BuyCategory()

    /**
     * Carries only the site.
     */
    data class AutoPayItem(override val siteId: Long) : BuyCategory()
}

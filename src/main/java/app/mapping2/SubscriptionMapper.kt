/*
 * Chooses a BuyCategory from expiresAt. The value -99 gives an AutoPayItem carrying only the id,
 * and every other value gives a ProgramCategoryItem with expiresAt passed as currentTimeSeconds.
 */
package app.mapping2

import com.weldaza.fma.core.data.cache.entities.SubscriptionEntity
import com.weldaza.fma.core.domain.BuyCategory
import com.mindbodyonline.domain.ProgramType

internal fun SubscriptionEntity.toSubscription(): BuyCategory = when {
    expiresAt == -99L -> { // -99 marks the auto-pay category
        BuyCategory.AutoPayItem(
            id = id
        )
    }
    else -> {
        BuyCategory.ProgramCategoryItem(
            currentTimeSeconds = expiresAt,
            id = id,
            name = name,
            programType = ProgramType.fromString(type)
        )
    }
}

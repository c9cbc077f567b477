/*
 * Turns CategoryParams into the CategoryQuery that the cache read uses, copying siteId and the
 * optional categoryId unchanged.
 */
package query

import params.CategoryParams

/** The cache read for buy categories: a site, and optionally one category of it. */
data class CategoryQuery(val siteId: Long, val categoryId: Long?)

object CategoryQueryMapper {
    fun toQuery(params: CategoryParams): CategoryQuery = CategoryQuery(params.siteId, params.categoryId)
}

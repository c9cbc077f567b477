package params

/** The site whose buy categories are loaded; [categoryId] narrows the cache read to one category. */
data class CategoryParams(
    val siteId: Long,
    val categoryId: Long? = null,
)

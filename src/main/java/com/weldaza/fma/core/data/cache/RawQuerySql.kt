/*
 * Wraps ready-made SQL as a Room query that binds nothing, and builds ORDER BY text, joining
 * column names in exactly as given.
 */
package com.weldaza.fma.core.data.cache

import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteQuery

/** A raw SELECT without bind arguments, built by a DAO and handed to its @RawQuery method. */
class RawQuerySql(override val sql: String) : SupportSQLiteQuery {
    /**
     * With zero arguments Room binds nothing, so any values must already be written into the SQL
     * text.
     */
    override val argCount: Int get() = 0

    override fun bindTo(statement: SupportSQLiteProgram) = Unit
}

/**
 * Turns (column, ascending) pairs into an ORDER BY clause, e.g. [("name", true), ("id", false)]
 * gives "ORDER BY name ASC, id DESC"; an empty list gives "".
 */
fun List<Pair<String, Boolean>>.toOrderByClause(): String =
    if (isEmpty()) "" else joinToString(", ", prefix = "ORDER BY ") { (column, ascending) ->
        "$column ${if (ascending) "ASC" else "DESC"}"
    }

package sql

import app.params.GymQuery

/** The ORDER BY terms with which the cached locations of a [GymQuery] are read. */
class GymSqlQuery(val sortOrder: String)

/** Locations are listed by name. */
fun GymQuery.toSqlQuery() = GymSqlQuery(sortOrder = "location_name COLLATE NOCASE ASC")

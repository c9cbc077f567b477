/*
 * Generic contract for persisting one entity of type T, returning an Outcome from a suspend call.
 */
package app.data

import app.result.Outcome

interface EntityWriter<T> {
    suspend fun save(entity: T): Outcome
}

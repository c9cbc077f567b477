/*
 * Declares one string-to-string transformation, restricted by annotation to its library group.
 */
package app.util.transform

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface StringTransformer {

    fun transform(value: String): String
}

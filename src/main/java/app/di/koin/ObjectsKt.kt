package app.di.koin

import org.koin.core.qualifier.TypeQualifier
import org.koin.ext.getFullName as formatName

/**
 * Retrieves the qualified name of the class linked with this instance, followed by its hash code.
 */
fun <T : Any> T.debugString(): String = "${this::class.formatName()}@${hashCode()}"

/**
 * Type qualifier.
 */
fun <T : Any> T.typeQualifierOf(): TypeQualifier = TypeQualifier(this::class)

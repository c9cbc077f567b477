/*
 * A single shared action that ignores every invocation.
 */
package com.weldaza.fma.feature.book.classes.presentation

internal object PickASpotRowNoOp : Function0<Unit> {
    override fun invoke() {}
}

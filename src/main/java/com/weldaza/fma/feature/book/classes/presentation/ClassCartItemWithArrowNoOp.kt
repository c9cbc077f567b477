/*
 * A single shared click handler that does nothing when invoked.
 */
package com.weldaza.fma.feature.book.classes.presentation

internal object ClassCartItemWithArrowNoOp : Function0<Unit> {
    override fun invoke() {}
}

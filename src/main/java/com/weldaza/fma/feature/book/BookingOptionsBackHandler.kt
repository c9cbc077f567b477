/*
 * Adapts a back-press callback into a function object that forwards each call.
 */
package com.weldaza.fma.feature.book

internal class BookingOptionsBackHandler(
    private val onBackPressed: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onBackPressed()
    }
}

/*
 * Used as NotificationsViewsLambda2's onSelection; invoke accepts a LocationCategory and does
 * nothing.
 */
package com.weldaza.fma.feature.notifications.presentation

internal object NotificationsViewsLambda2Selection : Function1<LocationCategory, Unit> {
    // Selection is ignored
    override operator fun invoke(it: LocationCategory) {
    }
}

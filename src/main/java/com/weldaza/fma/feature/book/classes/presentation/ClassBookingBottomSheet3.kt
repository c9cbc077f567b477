/*
 * A one-argument callback taking an IdentityUserId; it ignores the id and does nothing.
 */
package com.weldaza.fma.feature.book.classes.presentation

import com.weldaza.fma.feature.authentication.domain.IdentityUserId

internal object ClassBookingBottomSheet3 : Function1<IdentityUserId, Unit> { override fun invoke(userId: IdentityUserId) { } }

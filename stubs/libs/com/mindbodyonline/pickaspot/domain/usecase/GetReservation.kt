// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.pickaspot.domain.usecase

import com.mindbodyonline.pickaspot.domain.ClassInstanceId
import com.mindbodyonline.pickaspot.domain.ClassLocation
import com.mindbodyonline.pickaspot.domain.SpotReservation

/** A client's spot reservations for the given class instances; the app supplies the lookup. */
fun interface GetReservation {
    suspend operator fun invoke(
        clientId: String,
        classes: Map<ClassInstanceId, ClassLocation>,
    ): Map<ClassInstanceId, SpotReservation>
}

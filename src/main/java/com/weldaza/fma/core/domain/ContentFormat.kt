/*
 * The delivery format of a class, as a Parcelize sealed type.
 */
package com.weldaza.fma.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * How a class is delivered; livestreams carry their meeting link.
 */
sealed class ContentFormat : Parcelable {
    @Parcelize
    object InPerson : ContentFormat()

    /**
     * Both livestream cases keep their link as a non-null string.
     */
    @Parcelize
    data class LorrenorLivestream(val link: String) : ContentFormat()

    @Parcelize
    data class OtherLivestream(val link: String) : ContentFormat()
}

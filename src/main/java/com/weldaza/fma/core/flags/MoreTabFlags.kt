package com.weldaza.fma.core.flags

/** Switches of features being rolled out; each stays off until it is turned on. */
object FeatureSwitches {
    /** The More tab's feature entry (the notification preferences). */
    @Volatile
    var moreTabFeature: Boolean = false
}

/** Whether the More tab's feature entry is switched on. */
fun isFlagEnabled(): Boolean = FeatureSwitches.moreTabFeature

package com.weldaza.fma.feature.profile.presentation

/** A signed waiver: the waiver's id and the signature drawn for it. */
data class LiabilityWaiverSignature(val waiverId: String, val signature: Signature) {
    /** The signature image as base64-encoded PNG. */
    @JvmInline
    value class Signature(val value: String)
}

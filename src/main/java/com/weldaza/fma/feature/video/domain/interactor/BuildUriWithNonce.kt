/*
 * Appends a random UUID as the "nonce" query parameter to the parsed link, keeping its other
 * parameters, so two calls on the same link give different results.
 */
package com.weldaza.fma.feature.video.domain.interactor

import android.net.Uri
import java.util.UUID

/** Adds a one-time nonce to a stream link, so each launch is a fresh request. */
class BuildUriWithNonce {
    fun buildUri(uri: String): String =
        Uri.parse(uri).buildUpon().appendQueryParameter("nonce", UUID.randomUUID().toString()).build().toString()
}

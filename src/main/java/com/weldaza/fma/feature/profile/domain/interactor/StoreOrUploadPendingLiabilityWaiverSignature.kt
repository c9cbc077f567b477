/*
 * Turns a drawn signature bitmap into a base64 PNG, pairs it with the current waiver's id, and
 * submits it for the selected client. Any exception along the way becomes SaveResult.Failed, and
 * success is always SaveResult.Uploaded.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import android.graphics.Bitmap
import android.util.Base64
import app.data.SubscriberProfileRepository
import com.weldaza.fma.core.domain.invoke
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.profile.presentation.LiabilityWaiverSignature
import kotlinx.coroutines.CancellationException
import result.SaveResult
import java.io.ByteArrayOutputStream

/** Sends the drawn signature (as PNG) for the selected site's waiver, signed by the member the app acts for. */
class StoreOrUploadPendingLiabilityWaiverSignature(
    private val getLiabilityWaiver: GetLiabilityWaiver,
    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId,
    private val subscriberProfileRepository: SubscriberProfileRepository,
) {
    suspend fun storeOrUpload(bitmap: Bitmap): SaveResult = try {
        // PNG is lossless, so the quality of 100 changes nothing. NO_WRAP keeps the base64 string
        // free of line breaks.
        val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val signature = LiabilityWaiverSignature(
            waiverId = getLiabilityWaiver().waiverId,
            signature = LiabilityWaiverSignature.Signature(Base64.encodeToString(png, Base64.NO_WRAP)),
        )
        // The waiver is fetched before the client id is checked. A missing client still ends in
        // the generic catch as Failed.
        val clientId = getSelectedSubscriberClientId() ?: throw IllegalStateException("No client to sign for")
        subscriberProfileRepository.submitLiabilityWaiver(clientId, signature)
        SaveResult.Uploaded
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the caller's coroutine stops instead of reporting a failed
        // save.
        throw e
    } catch (e: Exception) {
        SaveResult.Failed(e)
    }
}

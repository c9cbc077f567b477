/*
 * Exposes the selected location and the liability waiver to the UI as LiveData, and saves a drawn
 * signature bitmap. Each LiveData runs its loading block only once it gains an active observer,
 * and wraps results as Result2 through the compose-result helpers. Saving runs the store-or-upload
 * use case on the IO dispatcher and then recycles the bitmap, so callers must not draw or reuse
 * that bitmap after the call.
 */
package com.weldaza.fma.feature.profile

import android.graphics.Bitmap

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.weldaza.fma.core.domain.LiabilityWaiver
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.core.domain.invoke
import com.weldaza.fma.core.functional.Result2
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.core.functional.toComposeResultFlow
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.profile.domain.interactor.GetLiabilityWaiver
import com.weldaza.fma.feature.profile.domain.interactor.StoreOrUploadPendingLiabilityWaiverSignature

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import result.SaveResult

class LiabilityWaiverSignatureViewModel(
    private val getSelectedLocation: GetSelectedLocation,
    private val getLiabilityWaiver: GetLiabilityWaiver,
    private val storeOrUploadPendingLiabilityWaiverSignature: StoreOrUploadPendingLiabilityWaiverSignature
) : ViewModel() {

    /**
     * Collects the whole selected-location flow while observed, so every later location value is
     * re-emitted to the UI, not just the first.
     */
    private val locationState = liveData {
        getSelectedLocation().toComposeResultFlow().collect {
            emit(it)
        }
    }

    /**
     * Emits a single value: SuspendComposeResult.fromBlock turns the outcome of the suspending
     * waiver fetch into a Result2.
     */
    private val liabilityWaiverState = liveData {
        emit(SuspendComposeResult.fromBlock { getLiabilityWaiver() })
    }

    fun getLiabilityWaiverState(): LiveData<Result2<LiabilityWaiver>> {
        return liabilityWaiverState
    }

    fun getLocationState(): LiveData<Result2<WapLocationEntity>> {
        return locationState
    }

    suspend fun saveSignature(fullBitmap: Bitmap): SaveResult {
        // The recycle below runs only after this IO-dispatched call returns, so the bitmap stays
        // valid for the whole store or upload.
        val savingOperationResult = withContext(Dispatchers.IO) {
            storeOrUploadPendingLiabilityWaiverSignature.storeOrUpload(fullBitmap)
        }
        // The bitmap is no longer needed once it has been stored or uploaded.
        fullBitmap.recycle()
        return savingOperationResult
    }
}

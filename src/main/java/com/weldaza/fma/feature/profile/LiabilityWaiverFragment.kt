/*
 * Binds the signature layout to the liability waiver view model. The waiver text and the site name
 * arrive through LiveData, and the status line works as the submit button. After a successful
 * upload the pad, the cross and the status line are all disabled, so a waiver is sent at most once
 * per view.
 */
package com.weldaza.fma.feature.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.binding.SignatureBinding
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.core.functional.Result2
import com.weldaza.fma.views.fragments.BaseFragment
import kotlinx.coroutines.launch
import result.SaveResult
import java.time.LocalDate

/**
 * Shows the selected site's liability waiver and a pad to sign it on; tapping the status line sends
 * the drawn signature, the cross clears the pad.
 */
class LiabilityWaiverFragment : BaseFragment() {
    /**
     * Built on first use in onCreateView, through the provider's invoke; the result is cast to the
     * signature view model.
     */
    private val viewModel by lazy {
        LiabilityWaiverViewModelProvider(this, null, LiabilityWaiverViewModelOwner(this), null)() as LiabilityWaiverSignatureViewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SignatureBinding.inflate(inflater, container, false)
        binding.composeView.setContent { AppTheme { LiabilityWaiverTopBar(this) } }
        // Shows today's date until the location arrives; then it is replaced by the site name and
        // the date.
        binding.dateText.text = LocalDate.now().toString()
        binding.statusText.setText(R.string.liability_waiver_submit)
        // A failure keeps the title as it was and shows the error's message in place of the waiver
        // text.
        viewModel.getLiabilityWaiverState().observe(viewLifecycleOwner) { result ->
            when (result) {
                is Result2.Success -> {
                    binding.titleText.text = result.value.title
                    binding.subtitleText.text = result.value.text
                }
                is Result2.Failure -> binding.subtitleText.text = result.error.message
            }
        }
        viewModel.getLocationState().observe(viewLifecycleOwner) { result ->
            if (result is Result2.Success) binding.dateText.text = "${result.value.locationName} · ${LocalDate.now()}"
        }
        // Clearing the pad also resets the status line to its first prompt, for example after a
        // failed upload.
        binding.closeImage.setOnClickListener {
            binding.signatureView.clear()
            binding.statusText.setText(R.string.liability_waiver_submit)
        }
        binding.statusText.setOnClickListener {
            if (!binding.signatureView.isSigned) {
                binding.statusText.setText(R.string.liability_waiver_sign_first)
                return@setOnClickListener
            }
            binding.statusText.setText(R.string.liability_waiver_saving)
            // Taken now, before the coroutine starts, so the upload sends the pad as it was when
            // the line was tapped.
            val bitmap = binding.signatureView.getSignatureBitmap()
            // Bound to the view's lifecycle, so the upload is cancelled with the view and the
            // binding is not touched afterwards.
            viewLifecycleOwner.lifecycleScope.launch {
                when (val saved = viewModel.saveSignature(bitmap)) {
                    SaveResult.Uploaded -> {
                        binding.statusText.setText(R.string.liability_waiver_signed)
                        binding.statusText.isClickable = false
                        binding.closeImage.isEnabled = false
                        binding.signatureView.isEnabled = false
                    }
                    is SaveResult.Failed -> binding.statusText.text = getString(R.string.liability_waiver_failed, saved.error.message)
                }
            }
        }
        return binding.root
    }
}

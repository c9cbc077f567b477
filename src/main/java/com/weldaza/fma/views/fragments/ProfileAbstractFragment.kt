/*
 * Loads gym settings and the selected and primary subscriber profiles in the background when the
 * fragment is created, then hands all three to a subclass through onProfilesLoaded. The three
 * loads run in parallel inside lifecycleScope, and the results reach the subclass only while the
 * fragment is resumed.
 */
package com.weldaza.fma.views.fragments

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import com.weldaza.fma.core.domain.CartUpdate
import result.Result.Success
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.profile.domain.SubscriberClientProfile
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import com.weldaza.fma.feature.profile.domain.interactor.GetPrimarySubscriberClientProfile
import com.weldaza.fma.feature.profile.domain.interactor.GetSelectedSubscriberClientProfile
import com.weldaza.fma.feature.profile.domain.interactor.GetSubscriberCreditCard
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

abstract class ProfileAbstractFragment : BaseFragment() {
    /**
     * Koin's inject resolves the instance on the first read of value, so each interactor is
     * created inside its async block rather than when the fragment is constructed.
     */
    private val selectedSubscriberClientProfile: Lazy<GetSelectedSubscriberClientProfile> =
        KoinJavaComponent.inject(GetSelectedSubscriberClientProfile::class.java)

    private val primarySubscriberClientProfile: Lazy<GetPrimarySubscriberClientProfile> =
        KoinJavaComponent.inject(GetPrimarySubscriberClientProfile::class.java)

    private val subscriberCreditCard: Lazy<GetSubscriberCreditCard> =
        KoinJavaComponent.inject(GetSubscriberCreditCard::class.java)

    private val selectedSubscriberClientId: Lazy<GetSelectedSubscriberClientId> =
        KoinJavaComponent.inject(GetSelectedSubscriberClientId::class.java)

    private val gymSettings: Lazy<GetGymSettings> =
        KoinJavaComponent.inject(GetGymSettings::class.java)

    /**
     * Reads through the Lazy on each access; a Lazy returns the same instance after its first
     * resolution.
     */
    private val getSelectedSubscriberClientProfileInteractor: GetSelectedSubscriberClientProfile
        get() = selectedSubscriberClientProfile.value

    private val getPrimarySubscriberClientProfileInteractor: GetPrimarySubscriberClientProfile
        get() = primarySubscriberClientProfile.value

    private val gymSettingsInteractor: GetGymSettings
        get() = gymSettings.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch {
            // All three async blocks start before any await, so the loads overlap and the total
            // wait is set by the slowest one.
            val gymSettingsDeferred = async { gymSettingsInteractor.asSuspending() }
            // Any result other than Success becomes null rather than an error, so the subclass
            // must handle a missing profile.
            val selectedSubscriberClientProfileDeferred = async {
                (getSelectedSubscriberClientProfileInteractor() as? Success)?.value
            }
            val primarySubscriberClientProfileDeferred = async {
                (getPrimarySubscriberClientProfileInteractor() as? Success)?.value
            }


            // Defers the awaits and the callback until the lifecycle is at least RESUMED; if the
            // fragment is destroyed first, lifecycleScope is cancelled and the callback never
            // runs.
            whenResumed {
                onProfilesLoaded(
                    gymSettings = gymSettingsDeferred.await(),
                    selectedSubscriberClientProfile = selectedSubscriberClientProfileDeferred.await(),
                    primarySubscriberClientProfile = primarySubscriberClientProfileDeferred.await()
                )
            }
        }
    }

    /**
     * Both profiles are null when their interactor did not return Success.
     */
    protected abstract fun onProfilesLoaded(
        gymSettings: CartUpdate,
        selectedSubscriberClientProfile: SubscriberClientProfile?,
        primarySubscriberClientProfile: SubscriberClientProfile?
    )
}

/*
 * Starts a background collection that forwards every non-user-initiated logout from the session
 * stream to the event sink as a token event.
 */
package com.weldaza.fma.core.domain.interactor

import com.weldaza.fma.core.domain.FeatureFlags
import com.weldaza.fma.core.functional.DispatcherProvider
import com.weldaza.fma.feature.profile.domain.param.LogoutReason
import app.data.SessionRepository
import events.EventSink
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.mapping2.toTokenEvent

class ReportForcedLogoutEvents(
    private val userLogoutReportingService: SessionRepository,
    private val dispatcherProvider: DispatcherProvider,
    private val mainCoroutineScope: CoroutineScope = MainScope(),
) : FeatureFlags<Unit, Unit> {

    override fun invoke(param: Unit) = reportForcedLogouts(param)

    private fun reportForcedLogouts(param: Unit) {
        // Each call launches a new coroutine in the main scope on the provider's dispatcher and
        // returns at once, so repeated calls add more collectors.
        mainCoroutineScope.launch(dispatcherProvider.getDispatcher()) {
            // Collection lasts until the scope is cancelled or the session flow completes.
            userLogoutReportingService.observeSession()
                .filter { it.reason != LogoutReason.UserInitiated }
                .map { it.toTokenEvent() }
                .collect { EventSink.report(it) }
        }
    }
}

/*
 * Turns a LogoutEvent into a reportable ForcedLogout event in the Logout category. Token timing
 * and identity fields go in under fixed keys, and extra properties that depend on which Source
 * produced the logout are merged in last with +. A shared key would let the source map override
 * the base map, but the keys shown here do not overlap.
 */
package app.mapping2

import analytics.AnalyticsKey
import analytics.EventCategory
import analytics.EventName
import analytics.createEvent
import com.weldaza.fma.core.domain.LogoutEvent
import reporting.ReportableEvent

/**
 * None and Other add nothing. Triggered and Token add only their non-null fields, so absent values
 * leave their keys out rather than putting nulls into the Map<AnalyticsKey, Any>.
 */
private fun LogoutEvent.Source.toAnalyticsProperties(): Map<AnalyticsKey, Any> {
    return when (this) {
        LogoutEvent.Source.None -> emptyMap()
        is LogoutEvent.Source.Triggered -> buildMap<AnalyticsKey, Any> {
            requestUrl?.let { this[AnalyticsKey("TriggeringRequestUrl")] = it }
            // Response codes are converted with toInt so they are reported as integers.
            triggerCode?.let { this[AnalyticsKey("TriggeringResponseCode")] = it.toInt() }
            triggerMessage?.let { this[AnalyticsKey("TriggeringResponseMessage")] = it }
            tokenCode?.let { this[AnalyticsKey("TokenResponseCode")] = it.toInt() }
            tokenMessage?.let { this[AnalyticsKey("TokenResponseMessage")] = it }
            // TokenType is always present for Triggered sources: a missing requestUrl is reported
            // as Refresh, and any present one as Access.
            this[AnalyticsKey("TokenType")] = if (requestUrl == null) "Refresh" else "Access"
        }
        is LogoutEvent.Source.Token -> buildMap<AnalyticsKey, Any> {
            requestUrl?.let { this[AnalyticsKey("TriggeringRequestUrl")] = it }
            tokenCode?.let { this[AnalyticsKey("TokenResponseCode")] = it.toInt() }
            tokenMessage?.let { this[AnalyticsKey("TokenResponseMessage")] = it }
        }
        is LogoutEvent.Source.Other -> emptyMap()
    }
}

internal fun LogoutEvent.toTokenEvent(): ReportableEvent {
    // Each age is in whole seconds, found by subtracting epoch seconds; for example, issued at
    // 1000 and logged out at 1600 gives 600.
    val accessTokenAge = loggedOutAt.epochSecond - tokenIssuedAt.epochSecond
    val refreshAge = loggedOutAt.epochSecond - tokenIssuedAt.epochSecond

    // Each instant is sent twice, once as its toString form and once as epoch seconds, and the
    // source is also recorded through its own toString.
    return createEvent(
        EventCategory("Logout"),
        EventName("ForcedLogout"),
        mapOf(
            AnalyticsKey("RefreshTokenAge") to refreshAge,
            AnalyticsKey("AccessTokenAge") to accessTokenAge,
            AnalyticsKey("TokenUserId") to userId.value,
            AnalyticsKey("NetworkStackSource") to source.toString(),
            AnalyticsKey("TokenSignature") to signature,
            AnalyticsKey("TokenIssuedAtDate") to tokenIssuedAt.toString(),
            AnalyticsKey("TokenIssuedAt") to tokenIssuedAt.epochSecond,
            AnalyticsKey("TokenExpiresAtDate") to tokenExpiresAt.toString(),
            AnalyticsKey("TokenExpiresAt") to tokenExpiresAt.epochSecond,
            AnalyticsKey("LoggedOutAt") to loggedOutAt.epochSecond
        ) + source.toAnalyticsProperties()
    )
}

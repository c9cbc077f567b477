package com.weldaza.fma.feature.familyaccounts.domain

import android.content.Context
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId.Companion.KEY_SUBSCRIBER_CLIENT_ID
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId.Companion.PREFS

/** The selected family member's client id at the selected site, as the user selection stored it. */
class GetSelectedSubscriberClientId(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    operator fun invoke(): SubscriberClientId? = prefs.getString(KEY_SUBSCRIBER_CLIENT_ID, null)?.let(::SubscriberClientId)
}

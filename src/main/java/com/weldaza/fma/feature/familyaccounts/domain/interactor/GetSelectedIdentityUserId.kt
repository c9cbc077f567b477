package com.weldaza.fma.feature.familyaccounts.domain.interactor

import android.content.Context
import com.weldaza.fma.feature.authentication.domain.IdentityUserId

/** The identity of the family member the app acts for, as the user selection stored it; null before any selection. */
class GetSelectedIdentityUserId(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    operator fun invoke(): IdentityUserId? = prefs.getString(KEY_IDENTITY_USER_ID, null)?.let(::IdentityUserId)

    companion object {
        const val PREFS = "selected_user"
        const val KEY_IDENTITY_USER_ID = "identity_user_id"
        const val KEY_SUBSCRIBER_CLIENT_ID = "subscriber_client_id"
    }
}

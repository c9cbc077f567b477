/*
 * Navigation arguments carried in a Bundle under the key "region".
 */
package com.weldaza.fma.feature.familyaccounts.presentation

import android.os.Bundle
import androidx.navigation.NavArgs

/** The arguments of the user selection destination: the screen (region) asking for a user. */
data class UserSelectionFragmentArgs(val region: String? = null) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply { putString("region", region) }

    companion object {
        /**
         * A missing key reads back as a null region. JvmStatic lets Java call this on the class.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): UserSelectionFragmentArgs = UserSelectionFragmentArgs(bundle.getString("region"))
    }
}

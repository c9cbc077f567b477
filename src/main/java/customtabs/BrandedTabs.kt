package customtabs

import android.content.Context
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.weldaza.fma.R

/** A custom tab in the business's colour. */
fun CustomTabsIntent.Builder.branded(context: Context): CustomTabsIntent.Builder = setDefaultColorSchemeParams(
    CustomTabColorSchemeParams.Builder().setToolbarColor(ContextCompat.getColor(context, R.color.schedule_brand)).build(),
)

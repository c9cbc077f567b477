package navigation

import android.app.Activity
import androidx.navigation.NavController

/** Goes up, or closes [activity] when there is nowhere to go. */
fun NavController.navigateUp(activity: Activity?) = navigateUp(this, activity)

/*
 * Navigates up in a NavController and finishes the Activity when nothing is left to pop. Java
 * callers reach it through NavigationHelperKt.
 */
@file:JvmName("NavigationHelperKt")

package navigation

import android.app.Activity
import androidx.navigation.NavController

/** Goes up in [navController]; when there is nowhere to go, closes [activity]. */
fun navigateUp(navController: NavController, activity: Activity?) {
    if (!navController.navigateUp()) activity?.finish()
}

package navigation

import android.app.Activity
import androidx.navigation.NavController

/** Leaves the screen: up in [navController], or closes [activity] when the screen is its graph's start. */
fun navigateBack(navController: NavController, activity: Activity?) = navigateUp(navController, activity)

package com.weldaza.fma.views

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weldaza.fma.R
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity

/** The launcher: the main screen, a bottom navigation over the main navigation host. */
class MainActivity : BmaAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navController = (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // A tab is the graph destination with the menu item's id (navigation-ui is not served here).
        bottomNavigation.setOnItemSelectedListener { item ->
            val known = navController.graph.findNode(item.itemId) != null
            if (known) navController.navigate(item.itemId, null, navOptions { popUpTo(navController.graph.startDestinationId); launchSingleTop = true })
            known
        }
    }
}

package com.weldaza.fma.views

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weldaza.fma.R
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity

/** The launcher: the main screen, a bottom navigation over the main navigation host. */
class MainActivity : BmaAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navHost = supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        val tabs = findViewById<BottomNavigationView>(R.id.bottomNavigation)
        val navController = navHost.navController
        // Tabs whose id is a destination of the main graph open it; the selected tab follows the destination.
        tabs.setOnItemSelectedListener { item ->
            navController.graph.findNode(item.itemId)?.let { navController.navigate(item.itemId) } != null
        }
        navController.addOnDestinationChangedListener { _, destination, _ ->
            tabs.menu.findItem(destination.id)?.isChecked = true
        }
    }
}

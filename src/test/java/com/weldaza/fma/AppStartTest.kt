/*
 * Launches the launcher activity under Robolectric and checks that the running Application is the
 * app's own class and that the bottom navigation is shown with Explore selected. Koin is stopped
 * after each test because the next Application start starts it again.
 */
package com.weldaza.fma

import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weldaza.fma.views.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @After
    fun stopApp() = stopKoin()

    @Test
    fun launcherShowsBottomNavigation() {
        assertTrue(ApplicationProvider.getApplicationContext<android.app.Application>() is Application)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                ShadowLooper.idleMainLooper()
                // The main looper is drained first, so the navigation's selection is settled
                // before it is read.
                val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
                assertTrue(nav.isShown)
                assertEquals(R.id.menuExplore, nav.selectedItemId)
            }
        }
    }
}

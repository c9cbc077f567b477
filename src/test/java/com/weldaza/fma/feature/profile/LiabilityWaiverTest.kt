/*
 * Tests the liability waiver flow from the main screen against a stub backend. The test switches
 * the acting user to Finn through the Profile tab, opens the waiver, tries to submit it unsigned,
 * draws a stroke on the signature pad and submits. It then reads the backend's signedWaivers table
 * and client profiles to check what was stored. The private draw helper turns a list of points
 * into a touch gesture delivered to the SignatureView.
 */
package com.weldaza.fma.feature.profile

import com.weldaza.fma.feature.navigation.signIn
import com.weldaza.fma.stopAppThenBackend
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mindbodyonline.android.views.SignatureView
import com.weldaza.fma.R
import com.weldaza.fma.views.MainActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import stubs.backend.StubBackend

/** Signing the liability waiver, from the app's start, for the family member the app acts for. */
@RunWith(AndroidJUnit4::class)
class LiabilityWaiverTest {
    private lateinit var backend: StubBackend

    @Before
    fun startBackend() {
        backend = StubBackend.start()
        signIn()
    }

    @After
    fun tearDown() {
        stopAppThenBackend(backend)
    }

    @Test
    fun familyMemberSignsTheWaiverAndTheBackendStoresIt() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigationProfile
                waitFor { activity.findViewById<TextView>(R.id.profileUserRow)?.takeIf { it.text.endsWith("Ada Byrne") } }.performClick()
                waitFor { activity.findViewById<RecyclerView>(R.id.userList)?.takeIf { it.childCount == 3 } }.getChildAt(1).performClick()
                waitFor { activity.findViewById<TextView>(R.id.profileUserRow)?.takeIf { it.text.endsWith("Finn Byrne") } }
                activity.findViewById<TextView>(R.id.profileWaiverRow).performClick()

                // Waits for the waiver screen, recognised by its title text.
                waitFor { activity.findViewById<TextView>(R.id.titleText)?.takeIf { it.text == "Harbour Fitness liability waiver" } }
                // The status text also acts as the submit control: clicking it submits, and it
                // then shows the outcome.
                val status = activity.findViewById<TextView>(R.id.statusText)
                // Submitting an empty pad is refused on the spot.
                status.performClick()
                assertEquals("Sign in the box first", status.text.toString())

                val pad = activity.findViewById<SignatureView>(R.id.signatureView)
                // Four points make one stroke: a press, two moves and a lift.
                draw(pad, listOf(10f to 40f, 60f to 90f, 120f to 30f, 180f to 100f))
                assertTrue(pad.isSigned)
                status.performClick()
                assertEquals("Signed. Thank you!", waitFor { status.takeIf { it.text == "Signed. Thank you!" } }.text.toString())
            }
        }
        // single() shows that exactly one waiver was stored, and the refused empty submit added
        // none.
        val signed = backend.table("signedWaivers").single()
        assertEquals("w-1001", signed.get("waiverId").asString)
        // Both the stored client id and the liabilityRelease flag on the profile row with that id
        // are checked.
        assertEquals("100016", signed.get("clientId").asString)
        // The signature is stored as Base64; its first four decoded bytes are compared with the
        // start of the PNG file signature.
        val png = Base64.decode(signed.get("signature").asString, Base64.DEFAULT)
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), png.copyOf(4))
        assertTrue(backend.table("clientProfiles").single { it.get("clientId").asString == "100016" }.get("liabilityRelease").asBoolean)
    }

    private fun draw(view: SignatureView, points: List<Pair<Float, Float>>) {
        // One base time serves as the down time of every event, and event times step by 10 ms per
        // point.
        val t = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                points.lastIndex -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            // Sent straight to the view, with no modifier keys in the meta state.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0))
        }
    }
}

/*
 * Drives the client profile editor end to end against a stub backend. Each test starts the
 * backend, signs in and selects gym 7001 before any screen opens, and stops both afterwards. The
 * UI tests reach the editor either through the Profile tab's edit row or by launching it directly.
 * They type into the form, press save, and check both the field errors shown and the row stored in
 * the backend. The last test skips the UI and calls the view interactor from the Koin container,
 * changing the backend's settings and client row between calls to walk the editor through each
 * state it can report.
 */
package com.weldaza.fma.feature.profile

import com.weldaza.fma.feature.navigation.signIn
import com.weldaza.fma.stopAppThenBackend
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.profile.domain.interactor.GetEditSubscriberClientProfileView
import com.weldaza.fma.feature.profile.presentation.ProfileViewState
import com.weldaza.fma.feature.profile.presentation.SiteMessage
import com.weldaza.fma.views.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import params.GetProfileEditViewParam
import params.RegionInfo
import stubs.backend.StubBackend

/** Editing the client profile from the Profile tab, and the states the editor screen can be in. */
@RunWith(AndroidJUnit4::class)
class EditProfileTest {
    /**
     * Created anew in start for each test; its tables are what the assertions read and what the
     * last test edits in place.
     */
    private lateinit var backend: StubBackend
    /**
     * A getter, not a stored value: every read searches clientProfiles again for identityUserId
     * u-100, so assertions see the latest saved values, and single() throws unless exactly one row
     * matches.
     */
    private val ada get() = backend.table("clientProfiles").single { it.get("identityUserId").asString == "u-100" }

    @Before
    fun start() {
        // Started before signIn and the gym selection, so whatever they request has a backend to
        // answer.
        backend = StubBackend.start()
        signIn()
        // Invoking SetSelectedGymId with 7001 blocks until it returns, so every screen opened
        // afterwards is for that gym.
        runBlocking { GlobalContext.get().get<SetSelectedGymId>()(7001L) }
    }

    @After
    fun tearDown() {
        stopAppThenBackend(backend)
    }

    @Test
    fun userFixesARejectedBirthDateAndSavesTheProfile() {
        // Assigned inside onActivity and used after the first scenario has closed, hence lateinit
        // rather than a local of the lambda.
        lateinit var editor: Intent
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigationProfile
                // Waits until the profile shows the signed-in client's name, so the click below
                // acts on a loaded screen.
                waitFor { activity.findViewById<TextView>(R.id.profileUserRow)?.takeIf { it.text.endsWith("Ada Byrne") } }
                activity.findViewById<View>(R.id.profileEditRow).performClick()
                // Under Robolectric the click does not start the editor; the shadow only records
                // the Intent, which is launched by hand below so its result code can be read.
                editor = shadowOf(activity).nextStartedActivity
            }
        }
        assertEquals(EditProfileActivity::class.java.name, editor.component?.className)
        val scenario = ActivityScenario.launchActivityForResult<EditProfileActivity>(editor)
        scenario.onActivity { activity ->
            waitFor { activity.findViewById<View>(R.id.editProfileForm).takeIf { it.visibility == View.VISIBLE } }
            val birthDate = activity.findViewById<EditText>(R.id.editBirthDate)
            assertEquals("1990-04-12", birthDate.text.toString())
            assertEquals("Ada", activity.findViewById<EditText>(R.id.editFirstName).text.toString())

            // A day/month/year date is refused with a field error and the backend still holds
            // 1990-04-12, so a refused save writes nothing.
            birthDate.setText("12/04/1991")
            activity.findViewById<View>(R.id.editProfileSave).performClick()
            assertEquals("This doesn't look right", waitFor { birthDate.error }.toString())
            assertEquals("1990-04-12", ada.get("birthDate").asString)

            // With the ISO date accepted the save finishes the activity; fields left untouched,
            // such as the mobile phone, keep their saved values in the backend.
            birthDate.setText("1991-04-12")
            activity.findViewById<EditText>(R.id.editCity).setText("Cork")
            activity.findViewById<View>(R.id.editProfileSave).performClick()
            waitFor { activity.takeIf { it.isFinishing } }
            assertNull(birthDate.error)
        }
        // scenario.result is read after onActivity returns, by which time the activity has
        // finished with RESULT_OK.
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        assertEquals("1991-04-12", ada.get("birthDate").asString)
        assertEquals("Cork", ada.get("city").asString)
        assertEquals("+353 85 555 0100", ada.get("mobilePhone").asString)
    }

    @Test
    fun aRequiredFieldLeftBlankIsRefusedUntilFilled() {
        // Launched directly, without the Profile tab, since only the editor itself is under test.
        val editor = Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), EditProfileActivity::class.java)
        ActivityScenario.launchActivityForResult<EditProfileActivity>(editor).onActivity { activity ->
            waitFor { activity.findViewById<View>(R.id.editProfileForm).takeIf { it.visibility == View.VISIBLE } }
            val phone = activity.findViewById<EditText>(R.id.editMobilePhone)
            // A lone space is refused as blank, so the required check does not accept whitespace
            // as a value.
            phone.setText(" ")
            activity.findViewById<View>(R.id.editProfileSave).performClick()
            assertEquals("This field is required", waitFor { phone.error }.toString())
            phone.setText("+353 86 123 4567")
            activity.findViewById<View>(R.id.editProfileSave).performClick()
            waitFor { activity.takeIf { it.isFinishing } }
            assertNull(phone.error)
        }
        // Read after the scenario block, once the activity has finished and the save has reached
        // the backend.
        assertEquals("+353 86 123 4567", ada.get("mobilePhone").asString)
    }

    @Test
    fun theScreenIsReadOnlyOrUnavailableAsTheSiteSays() = runBlocking {
        // Called directly rather than through the UI; each call to view(param) gives a flow whose
        // first non-Loading value is the state the screen would show.
        val view = GlobalContext.get().get<GetEditSubscriberClientProfileView>()
        val param = GetProfileEditViewParam("No connection", "Try again", "Error", RegionInfo("IE", "IE", null), 1, SiteId("1001"), "EUR")
        // Runs the interactor again on every call, so each result reflects the settings and rows
        // as changed just before it.
        suspend fun state() = view(param).first { it !is ProfileViewState.Loading }
        // The single settings row is edited in place, and later calls read those edits.
        val settings = backend.table("profileSettings").single()

        // The client's saved gender is chosen, not the first option because it is the region's usual one.
        settings.getAsJsonObject("requiredFields").addProperty("gender", true)
        ada.addProperty("gender", "Male")
        val inIreland = view(param.copy(regionInfo = RegionInfo("IE", "IE", "F"))).first { it !is ProfileViewState.Loading }
        assertEquals("Male", (inIreland as ProfileViewState.Editor).state.gender.value?.name)

        // With the default param the selected country follows the region's IE, and three countries
        // are offered.
        val editor = state() as ProfileViewState.Editor
        assertEquals("IE", editor.state.country.value?.code)
        assertEquals(3, editor.countries.size)

        // With allowEdit false the same profile comes back as a read-only view.
        settings.addProperty("allowEdit", false)
        assertEquals("Ada Byrne", (state() as ProfileViewState.ViewOnly).profile.name)

        // No client record at the site: a blank editor when the site lets clients create one, else a message.
        backend.data.getAsJsonArray("clientProfiles").remove(ada)
        val blank = (state() as ProfileViewState.Editor).state
        // Even without a client record the first name is prefilled with Ada, while the mobile
        // phone starts empty.
        assertEquals("Ada", blank.firstName.value)
        assertEquals("", blank.mobilePhone.value)
        settings.addProperty("allowCreate", false)
        // SiteUnavailable is compared by equality, so Default is the message while the site sets
        // no title or text of its own.
        assertEquals(ProfileViewState.SiteUnavailable(SiteMessage.Default), state())
        settings.addProperty("unavailableTitle", "Closed")
        settings.addProperty("unavailableMessage", "Ask at the desk")
        assertEquals(ProfileViewState.SiteUnavailable(SiteMessage.Custom("Closed", "Ask at the desk")), state())

        // Gender options are asked for only when the site requires the gender, for the region's country.
        settings.addProperty("allowCreate", true)
        // Already true from the first block, but set again so this block does not depend on it.
        settings.getAsJsonObject("requiredFields").addProperty("gender", true)
        assertEquals(listOf("Female", "Male", "Non-binary"), (state() as ProfileViewState.Editor).genderOptions.map { it.name })
    }
}

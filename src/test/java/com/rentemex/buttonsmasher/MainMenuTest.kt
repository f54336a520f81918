/*
 * Tests main-menu navigation: each overflow entry and, at a wide width, each inline icon opens its
 * screen and returns. It also covers the header sound, info and account icons and the hidden admin
 * login. The screens table drives both navigation tests. login opens the admin password dialog,
 * and docs reads back the Firestore collections that the app writes logs to.
 */
package com.rentemex.buttonsmasher

import androidx.compose.ui.test.*
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
class MainMenuTest {
    private fun SkikoComposeUiTest.tap(t: String) { onNodeWithText(t).performClick(); idle() }
    private fun SkikoComposeUiTest.icon(d: String) { onNodeWithContentDescription(d).performClick(); idle() }
    private fun SkikoComposeUiTest.login(p: String) {
        // The admin password dialog opens after eight taps on the logo.
        repeat(8) { onNodeWithContentDescription("App Logo").performClick() }
        idle()
        onNodeWithText("Password").performTextInput(p)
        tap("Login")
    }
    private fun docs(c: String) = FirebaseFirestore.getInstance().collection(c).get().result.documents

    // overflow entry, inline icon, screen text, back button
    private val screens = listOf(
        listOf("Store", "Store", "Loading products...", "Press to leave"),
        listOf("Leaderboard", "Leaderboard", "Play Games Leaderboard", "Back"),
        listOf("Search", "Search Characters", "Player name", "Back"),
        listOf("Events", "Events", "Events", "Main Menu"),
        listOf("Update Log", "Update Log", "Update Log", "Back to Main Menu"),
        listOf("Button AI", "ButtonAI", "Ask Button AI", "Main Menu"),
        listOf("Settings", "Settings", "About", "Continue"),
        listOf("Purchase Management", "", "Purchase Management", "Main Menu")
    )

    @Test
    fun overflowEntriesOpenTheirScreens() = runApp {
        for ((entry, _, text, back) in screens) {
            icon("More Options")
            tap(entry)
            onNodeWithText(text).assertExists()
            tap(back)
            onNodeWithText("Play").assertExists()
        }
    }

    @Test
    fun wideScreenIconsOpenTheirScreens() = runApp(width = 700) {
        // At width 700 the icons show inline. Purchase Management has no icon, marked by the empty
        // description, so it is skipped.
        for ((_, d, text, back) in screens) if (d != "") {
            icon(d)
            onNodeWithText(text).assertExists()
            tap(back)
        }
    }

    @Test
    fun headerIconsToggleSoundAndShowInfo() = runApp {
        // Each tap flips the sound setting, off first and then on again. The pref default is
        // always the opposite of the expected value, so a missing write fails.
        for (on in listOf(false, true)) {
            icon("Toggle Sound")
            assertEquals(on, SoundManager.isSoundEnabled)
            assertEquals(on, prefs.getBoolean("sound_enabled", !on))
        }
        icon("Info")
        onNodeWithText("Version 1.0").assertExists()
        tap("Close")
        onNodeWithText("Version 1.0").assertDoesNotExist()
    }

    @Test
    fun accountIconLeadsToSignInOrAccountMenu() = runApp {
        icon("Account")
        onNodeWithText("Create an account").assertExists()
        // Creating the account also signs it in, so the next Account tap shows the account menu
        // with Sign Out.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@x.io", "secret1")
        tap("Back")
        icon("Account")
        tap("Sign Out")
        icon("Account")
        onNodeWithText("Create an account").assertExists()
    }

    @Test
    fun wrongAdminPasswordIsRefusedAndLogged() = runApp {
        login("guess")
        onNodeWithText("The password you entered was incorrect.").assertExists()
        // A wrong password still writes exactly one admin_logs entry, marked as a failed login.
        assertEquals(false, docs("admin_logs").single()["login_successful"])
    }

    @Test
    fun adminVerificationLetsOnlyListedAdminsIn() = runApp {
        val auth = FirebaseAuth.getInstance()
        val pw = "ADMIN_PASSWORD_PLACEHOLDER"
        login(pw)
        // With no one signed in, the right password alone does not admit.
        onNodeWithText("You must be logged in", substring = true).assertExists()
        tap("Return to Main Menu")
        val boss = auth.createUserWithEmailAndPassword("boss@x.io", "secret1").result.user!!.uid
        val admins = FirebaseFirestore.getInstance().collection("admins").document("user_ids")
        // With no admins document the message is "not found". A document holding only an admins
        // field is reported as empty or misconfigured.
        for ((doc, text) in listOf(null to "configuration not found", mapOf("admins" to boss) to "list is empty or misconfigured")) {
            doc?.let { admins.set(it) }
            login(pw)
            onNodeWithText(text, substring = true).assertExists()
            tap("Return to Main Menu")
        }
        // The adminusers field is one string of quoted, comma-separated ids. Creating joe signs
        // joe in, so the login is denied and logged with joe's uid.
        admins.set(mapOf("adminusers" to "\"x1\", \"$boss\""))
        val joe = auth.createUserWithEmailAndPassword("joe@x.io", "secret1").result.user!!.uid
        login(pw)
        onNodeWithText("Access Denied", substring = true).assertExists()
        assertEquals(joe, docs("admin_access_logs").single()["uid"])
        tap("Return to Main Menu")
        // Signing back in as the listed user lets the same password through to the admin screen,
        // whose Debug entry opens the debug menu.
        auth.signInWithEmailAndPassword("boss@x.io", "secret1")
        login(pw)
        tap("Debug")
        onNodeWithText("Debug Menu").assertExists()
        tap("Back")
        tap("Main Menu")
        onNodeWithText("Play").assertExists()
    }
}

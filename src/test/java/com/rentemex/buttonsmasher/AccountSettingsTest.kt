/*
 * Robolectric UI tests that start the app through runApp, optionally seeding state in setUp first.
 * They drive the screens by visible text and content descriptions, then check FirebaseAuth, the
 * Firestore users collection, ButtonSmasherPrefs, toasts and started intents. The private helpers
 * wrap the Compose test calls: tap clicks and waits with idle(), item scrolls the single
 * scrollable node to a label before tapping it, and type clears a field before entering text.
 */
package com.rentemex.buttonsmasher

import android.content.Intent
import androidx.compose.ui.test.*
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast as toast

@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
class AccountSettingsTest {
    private val auth get() = FirebaseAuth.getInstance()
    private fun users() = FirebaseFirestore.getInstance().collection("users")

    private fun SkikoComposeUiTest.tap(t: String) = onNodeWithText(t).performClick().also { idle() }
    /**
     * onNode requires exactly one scrollable node on screen, so this fails if none or several are
     * shown.
     */
    private fun SkikoComposeUiTest.scroll(t: String) = onNode(hasScrollToIndexAction()).performScrollToNode(hasText(t))
    private fun SkikoComposeUiTest.item(t: String) { scroll(t); tap(t) }
    /**
     * The field is cleared first, so typing "1234" after "123" replaces the text rather than
     * appending to it.
     */
    private fun SkikoComposeUiTest.type(field: String, t: String) =
        onNodeWithText(field).performTextClearance().also { onNodeWithText(field).performTextInput(t) }
    private fun SkikoComposeUiTest.see(t: String) = onNodeWithText(t).assertExists()
    private fun SkikoComposeUiTest.menu(d: String) = onNodeWithContentDescription(d).performClick().also { idle() }
    /**
     * Settings is reached through the "More Options" overflow menu, not the account menu.
     */
    private fun SkikoComposeUiTest.settings() { menu("More Options"); tap("Settings") }

    @Test
    fun signUpProfileSignOutSignInAndReset() = runApp {
        menu("Account"); tap("Create an account"); tap("Sign Up"); see("Please fill in all fields.")
        type("Username", "Ace"); type("Email", "ace@app.example"); type("Password", "secret1"); tap("Sign Up")
        val uid = auth.currentUser!!.uid
        val doc = users().document(uid)
        assertEquals(mapOf("username" to "Ace", "email" to "ace@app.example", "xp" to 0L, "timePlayed" to 0L, "score" to 0L),
            doc.get().also { idle() }.result.data)
        doc.update(mapOf("xp" to 250L, "score" to 1200L, "timePlayed" to 90L))
        menu("Account"); tap("Profile")
        listOf("Username: Ace", "Email: ace@app.example", "XP: 250", "Score: 1200", "Time Played: 90").forEach { see(it) }
        tap("Sign Out")
        assertEquals(null, auth.currentUser)
        menu("Account"); tap("Forgot password?")
        type("Email", "ace@app.example"); tap("Send Reset Email"); see("Password reset email sent.")
        tap("Back to Sign In")
        type("Password", "wrong1"); tap("Sign In"); see("The password is invalid.")
        assertEquals(null, auth.currentUser)
        type("Password", "secret1"); tap("Sign In")
        assertEquals(uid, auth.currentUser?.uid)
        menu("Account"); see("Ace")
    }

    @Test
    fun settingsScreensAndFeedback() = runApp(setUp = {
        prefs.edit().putInt("games_played", 7).putLong("total_play_time", 210).commit()
    }) { activity ->
        settings()
        see("Version: 1.0")
        item("Send Feedback")
        // Send Feedback must start a chooser that wraps a SENDTO mail intent carrying the feedback
        // address.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf("feedback@app.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        item("View Stats"); see("Games played: 7"); see("Total play time: 210 seconds")
        // The achievements button must launch the Play Games achievements intent for a result once
        // the test has signed in to Play Games.
        signInToPlayGames(activity); tap("Show Achievements")
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).nextStartedActivityForResult.intent.action)
        tap("Back")
        item("Debug Options"); see("Debug Menu"); tap("Back")
        item("Manage Purchases"); see("Purchase Management")
    }

    @Test
    fun verifyEmailAndRegisterForBeta() = runApp(setUp = {
        auth.createUserWithEmailAndPassword("ace@app.example", "secret1")
    }) {
        settings()
        item("Send Verification Email"); assertEquals("Verification email sent", toast())
        // While the email is unverified, registration is refused with a toast and the per-uid flag
        // stays false. After markEmailVerified the same tap sets beta_registered_{uid}.
        item("Register for Beta Testing"); assertEquals("Email needs to be verified.\nPlease check your spam folder.", toast())
        val uid = auth.currentUser!!.uid
        assertEquals(false, prefs.getBoolean("beta_registered_$uid", false))
        auth.markEmailVerified("ace@app.example")
        item("Register for Beta Testing")
        assertEquals(true, prefs.getBoolean("beta_registered_$uid", false))
        tap("Continue"); settings(); scroll("Registered for Beta Testing")
    }

    @Test
    fun changeAgeWhileChangesRemain() = runApp(setUp = { prefs.edit().putInt("age_changes_left", 1).commit() }) {
        settings()
        item("Change Age"); see("Age changes left this month: 1")
        type("Age", "30"); tap("Confirm")
        assertEquals(30, prefs.getInt("user_age", 0)); scroll("0 changes left")
        item("Change Age"); assertEquals("You have no age changes left this month.", toast())
    }

    @Test
    fun parentalControlsPinAndManagement() = runApp {
        settings(); item("Manage Controls")
        type("PIN", "123"); type("Confirm PIN", "123"); tap("Save"); see("PIN must be 4 digits.")
        type("PIN", "1234"); tap("Save"); see("PINs do not match.")
        type("Confirm PIN", "1234"); tap("Save")
        assertEquals("1234", prefs.getString("parental_controls_pin", null))
        // isToggleable matches the learning Switch, the only toggleable node on the management
        // screen.
        onNode(isToggleable()).performClick(); idle()
        assertEquals(false, prefs.getBoolean("learningExperienceEnabled", true))
        type("Player age", "10"); tap("Set Age")
        assertEquals(10, prefs.getInt("user_age", 0))
        tap("Main Menu"); settings()
        item("Change Age"); assertEquals("Age can only be changed from the Parental Controls menu.", toast())
        item("Manage Controls"); type("PIN", "9999"); tap("Verify"); see("Incorrect PIN.")
        type("PIN", "1234"); tap("Verify"); see("Learning experience")
    }
}

/*
 * Walks through what MainActivity shows before the main menu on a first start (sound notice, age
 * entry, privacy policy) and checks what each step saves to prefs. It also covers the
 * uncaught-error dialog and the monthly reset of age changes. Tests pass firstRun so runApp writes
 * none of the returning-player keys. The helpers tap, age and settings click and then call idle,
 * so each assertion sees the settled screen.
 */
package com.rentemex.buttonsmasher

import android.content.ClipboardManager
import androidx.compose.ui.test.*
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
class FirstRunTest {
    private fun SkikoComposeUiTest.tap(t: String) { onNodeWithText(t).performClick(); idle() }
    private fun SkikoComposeUiTest.age(a: String) { onNodeWithText("Age").performTextInput(a); tap("Confirm") }
    private fun SkikoComposeUiTest.settings() { onNodeWithContentDescription("More Options").performClick(); idle(); tap("Settings") }

    @Test
    fun firstRunGoesThroughNoticeAgeAndPolicyAndSavesChoices() = runApp(firstRun = true) {
        // Disable Sound answers the sound notice, and the policy must not appear until an age is
        // confirmed.
        tap("Disable Sound")
        onNodeWithText("Privacy Policy").assertDoesNotExist()
        age("20")
        // Decline keeps the player on the policy screen; only Accept reaches the menu.
        tap("Decline")
        onNodeWithText("Play").assertDoesNotExist()
        tap("Accept")
        onNodeWithText("Play").assertExists()
        // Sound must be off both in SoundManager and in the saved pref; the default of true makes
        // a missing write fail.
        assertFalse(SoundManager.isSoundEnabled || prefs.getBoolean("sound_enabled", true))
        assertEquals(20, prefs.getInt("user_age", 0))
        assertTrue(prefs.getBoolean("privacy_policy_accepted", false))
    }

    @Test
    fun dontShowAgainKeepsTheSoundNoticeAway() {
        // runApp never clears prefs, so ticking the toggle and pressing OK in the first start
        // makes the second first-run start skip straight to age entry.
        runApp(firstRun = true) { onNode(isToggleable()).performClick(); tap("OK") }
        runApp(firstRun = true) {
            onNodeWithText("Sound Notice").assertDoesNotExist()
            onNodeWithText("Enter Your Age").assertExists()
        }
    }

    @Test
    fun emptyAgeIsRefused() = runApp(firstRun = true) {
        // OK only dismisses the notice; Confirm with the Age field empty must save no age.
        tap("OK")
        tap("Confirm")
        onNodeWithText("Please enter your age as a number.").assertExists()
        assertFalse(prefs.contains("user_age"))
    }

    @Test
    fun ageSetsAnalyticsCollection() {
        // Prefs are cleared before each start, so both passes go through the notice and age entry
        // again. Age 12 must leave analytics collection off, while 13 turns it on.
        for ((a, on) in listOf("12" to false, "13" to true)) runApp(true, setUp = { prefs.edit().clear().commit() }) {
            tap("OK")
            age(a)
            assertEquals(on, it.analytics.isAnalyticsCollectionEnabled)
        }
    }

    /**
     * Collects the threads that the default handler installed in setUp was called for, before
     * MainActivity replaced it.
     */
    private val handedOn = mutableListOf<Thread>()

    @Test
    fun uncaughtErrorShowsTheErrorDialog() = runApp(setUp = { Thread.setDefaultUncaughtExceptionHandler { t, _ -> handedOn += t } }) { activity ->
        val boom = {
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("Boom"))
            idle()
            ErrorHandlerState.errorDetails!!
        }
        settings()
        // boom raises an error through whatever default handler is now installed, on the test
        // thread, then returns the details stored for the dialog.
        val e = boom()
        assertEquals(8, e.errorId.length)
        onNodeWithText("Error Code: ${e.errorId}").assertExists()
        tap("Copy to Clipboard")
        val clip = activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        // The clipboard text is the message, a newline, then the stack trace kept with the error.
        assertEquals("Boom\n${e.stackTrace}", clip.getItemAt(0).text)
        tap("Go to Main Menu")
        onNodeWithText("Unexpected Error").assertDoesNotExist()
        onNodeWithText("Play").assertExists()
        // Retry dismisses the dialog just as Go to Main Menu does.
        boom(); tap("Retry")
        onNodeWithText("Unexpected Error").assertDoesNotExist()
        val id = boom().errorId
        tap("Report Error")
        // Report Error writes exactly one document to errors, carrying the id of the error shown.
        val errors = FirebaseFirestore.getInstance().collection("errors").get().result.documents
        assertEquals(id, errors.single().getString("errorId"))
        // The main thread's errors went on to the default handler; another thread's stays in the dialog.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread(), IllegalStateException("Boom"))
        idle()
        onNodeWithText("Unexpected Error").assertExists()
        // Each of the three main-thread errors went on to the earlier handler, and the one from a
        // new Thread did not, so the list holds the test thread three times.
        assertEquals(List(3) { Thread.currentThread() }, handedOn)
    }

    @Test
    fun newMonthRestoresAgeChanges() = runApp(setUp = {
        val other = (Calendar.getInstance()[Calendar.MONTH] + 1) % 12
        prefs.edit().putInt("last_age_change_month", other).putInt("age_changes_left", 1).commit()
    }) {
        // The stored month differs from the current one (for example, current 11 gives a stored
        // 0), so the start resets the remaining changes to 4, replacing the 1 saved in setUp.
        assertEquals(4, prefs.getInt("age_changes_left", 0))
        settings()
        // The count is out of view in Settings at first, so the test scrolls until that text
        // exists.
        onNode(hasScrollAction()).performScrollToNode(hasText("4 changes left"))
    }
}

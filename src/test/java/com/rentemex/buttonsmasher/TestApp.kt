/*
 * Shared harness used by every test. runApp resets Firestore, accounts, PlayGamesStandIn,
 * PlayStoreStandIn and the stored error, seeds prefs and runs setUp, in that order. It then hosts
 * the content MainActivity set inside RobolectricComposeUiTest, where everything runs on the one
 * test thread. idle and signInToPlayGames are what tests call between steps to let posted work
 * finish.
 */
package com.rentemex.buttonsmasher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SkikoComposeUiTest
import com.android.billingclient.api.PlayStoreStandIn
import com.google.android.gms.games.PlayGamesStandIn
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Compose desktop's test harness, kept on the calling thread: under Robolectric the Android main
 * looper is the test thread, so nothing hops to the AWT event thread.
 */
@OptIn(ExperimentalTestApi::class)
class RobolectricComposeUiTest(width: Int, height: Int) : SkikoComposeUiTest(width, height) {
    init {
        // The test clock would run effects on the AWT thread; keep them on this thread too.
        Class.forName("androidx.compose.ui.test.AbstractMainTestClock").getDeclaredField("runOnUiThread").apply { isAccessible = true }
            .set(mainClock, { action: () -> Unit -> action() })
    }

    /**
     * Runs the action at once and returns its value, with no thread switch and no waiting.
     */
    override fun <T> runOnUiThread(action: () -> T): T = action()
}

/**
 * A getter, so each use looks the prefs up on the current application; Robolectric gives every
 * test a new application.
 */
val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("ButtonSmasherPrefs", Context.MODE_PRIVATE)

/**
 * Starts MainActivity as the app's start does and drives what it set. Unless [firstRun], the prefs
 * are a returning adult player's, so the main menu shows at once. [setUp] runs before the start.
 */
@OptIn(ExperimentalTestApi::class)
fun runApp(
    firstRun: Boolean = false,
    width: Int = 480,
    setUp: () -> Unit = {},
    block: suspend SkikoComposeUiTest.(MainActivity) -> Unit
) {
    // Resets happen before setUp, so setUp's data survives into the test. Prefs are not cleared,
    // which is why a second runApp in the same test sees the first one's choices.
    FirebaseFirestore.getInstance().clearPersistence()
    FirebaseAuth.getInstance().clearAccounts()
    PlayGamesStandIn.reset()
    PlayStoreStandIn.reset()
    ErrorHandlerState.errorDetails = null
    if (!firstRun) {
        // These three keys skip the sound notice, age entry and privacy policy, and age 20 is over
        // the 13 that turns analytics on.
        prefs.edit().putBoolean("sound_notice_accepted", true).putInt("user_age", 20)
            .putBoolean("privacy_policy_accepted", true).commit()
    }
    setUp()
    RobolectricComposeUiTest(width, 800).runTest {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // setup() above ran onCreate, so composeContent has been set and is not null here.
        setContent { activity.composeContent!!() }
        idle()
        block(activity)
    }
}

/** Runs what the stand-ins posted to the main thread, then lets Compose settle. */
@OptIn(ExperimentalTestApi::class)
fun SkikoComposeUiTest.idle() {
    // Three passes, so that work one side posts for the other, in either direction, also runs;
    // longer chains would need more passes.
    repeat(3) {
        shadowOf(Looper.getMainLooper()).idle()
        waitForIdle()
    }
}

/** Answers the Play Games sign-in that MainActivity starts at launch, as the sign-in screen would. */
@OptIn(ExperimentalTestApi::class)
fun SkikoComposeUiTest.signInToPlayGames(activity: MainActivity) {
    // Reads started activities until the sign-in request. first throws if none was started, unlike
    // Launcher's firstOrNull.
    val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }
        .first { it.intent.action == "com.google.android.gms.auth.GOOGLE_SIGN_IN" }
    // The OK result with an account name goes through the activity's onActivityResult to the
    // callback registered for the sign-in.
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("authAccount", "Ace"))
    idle()
}

/*
 * Builds the top-level Compose UI for MainActivity. It loads saved settings from a private
 * SharedPreferences file into remembered state, then shows one gate at a time in a fixed order:
 * sound notice, then the parental-controls PIN dialog, then the age gate, then the privacy policy,
 * and finally the main content. Each gate's callback writes to prefs and clears the flag that
 * shows it, so the next recomposition moves on to the next gate. The main content gets the state
 * values together with setter lambdas, and navigation runs on a list used as a back stack.
 * onAgeSelected is called from the age gate to save the age and switch analytics collection.
 */
package com.rentemex.buttonsmasher

import android.content.SharedPreferences
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Calendar

/**
 * Wraps the activity, which supplies the prefs file, the permission request and the analytics
 * instance.
 */
internal class MainActivityContent(private val activity: MainActivity) {

    @Composable
    fun Content() {
        // The notification permission is asked for only on API 33 and above, and
        // LaunchedEffect(Unit) runs it once when Content enters composition, not on every
        // recomposition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LaunchedEffect(Unit) {
                requestNotificationPermission(activity)
            }
        }
        val prefs = activity.getSharedPreferences("ButtonSmasherPrefs", android.content.Context.MODE_PRIVATE)
        // A value of -1 means no age is stored yet, and it makes showAgeGate start as true.
        var userAge by remember { mutableIntStateOf(prefs.getInt("user_age", -1)) }
        var showAgeGate by remember { mutableStateOf(userAge == -1) }
        // The privacy policy stays hidden while the age gate is pending; onAgeSelected turns it on
        // afterwards if it was not yet accepted.
        var showPrivacyPolicy by remember { mutableStateOf(!prefs.getBoolean("privacy_policy_accepted", false) && !showAgeGate) }
        var ageChangesLeft by remember { mutableIntStateOf(prefs.getInt("age_changes_left", 4)) }
        // These two values are not remembered, so they are read again on every recomposition;
        // Calendar.MONTH is zero-based, so January is 0.
        val lastAgeChangeMonth = prefs.getInt("last_age_change_month", -1)
        val currentMonth = Calendar.getInstance().get(Calendar.MONTH)

        var gamesPlayed by remember { mutableIntStateOf(prefs.getInt("games_played", 0)) }
        var totalPlayTime by remember { mutableLongStateOf(prefs.getLong("total_play_time", 0L)) }

        var showSoundNotice by remember { mutableStateOf(!prefs.getBoolean("sound_notice_accepted", false)) }
        var showPinDialog by remember { mutableStateOf(false) }
        var isParentalControlsEnabled by remember { mutableStateOf(prefs.getBoolean("parental_controls_enabled", false)) }
        // Null when no PIN has been stored.
        var parentalControlsPin by remember { mutableStateOf(prefs.getString("parental_controls_pin", null)) }

        LaunchedEffect(Unit) {
            // The counter is passed as getter and setter lambdas, so the launch tracking reads the
            // live state value and writes back into the remembered state.
            trackAppLaunch(
                currentMonth = currentMonth,
                lastAgeChangeMonth = lastAgeChangeMonth,
                prefs = prefs,
                getAgeChangesLeft = { ageChangesLeft },
                setAgeChangesLeft = { ageChangesLeft = it }
            )
        }

        val firebaseAuth = FirebaseAuth.getInstance()

        // Back stack of screens; the last entry is the one shown.
        var screenBackStack by remember { mutableStateOf(listOf<Screen>(Screen.MainMenu)) }

        // While the sound notice is showing, no other dialog and no main content is composed.
        if (showSoundNotice) {
            SoundNoticeDialog(
                onDismiss = { showSoundNotice = false },
                onAccept = { dontShowAgain ->
                    if (dontShowAgain) {
                        // The accepted flag is saved only when "don't show again" is checked;
                        // otherwise the state starts from prefs as true on the next launch and the
                        // notice appears again.
                        val editor = prefs.edit()
                        editor.putBoolean("sound_notice_accepted", true)
                        editor.apply()
                    }
                    showSoundNotice = false
                },
                onDisableSound = {
                    SoundManager.isSoundEnabled = false
                    val editor = prefs.edit()
                    editor.putBoolean("sound_enabled", false)
                    editor.apply()
                    showSoundNotice = false
                }
            )
        } else {
            if (showPinDialog) {
                // An existing PIN must be verified, and first use goes through setup; both paths
                // push ParentalControlsManagement onto the back stack on success.
                if (isParentalControlsEnabled) {
                    VerifyPinDialog(
                        onDismiss = { showPinDialog = false },
                        onVerified = {
                            showPinDialog = false
                            screenBackStack = screenBackStack + Screen.ParentalControlsManagement
                        },
                        savedPin = parentalControlsPin
                    )
                } else {
                    // On setup, the PIN and restrictions are written with set to the signed-in
                    // user's parental_controls/settings document, which replaces that document;
                    // with no signed-in user, only the local prefs are written.
                    SetupParentalControlsDialog(
                        onDismiss = { showPinDialog = false },
                        onSetup = { newPin, restrictions ->
                            firebaseAuth.currentUser?.let { user ->
                                FirebaseFirestore.getInstance()
                                    .collection("users").document(user.uid)
                                    .collection("parental_controls").document("settings")
                                    .set(mapOf(
                                        "pin" to newPin,
                                        "restrictions" to restrictions
                                    ))
                            }
                            prefs.edit().apply {
                                putString("parental_controls_pin", newPin)
                                putBoolean("parental_controls_enabled", true)
                                apply()
                            }
                            parentalControlsPin = newPin
                            isParentalControlsEnabled = true
                            showPinDialog = false
                            screenBackStack = screenBackStack + Screen.ParentalControlsManagement
                        }
                    )
                }
            } else if (showAgeGate) {
                AgeGateDialog(ageChanges = ageChangesLeft) { selectedAge ->
                    onAgeSelected(prefs, activity, currentMonth, ageChangesLeft, { ageChangesLeft = it }, { userAge = it }, { showAgeGate = it }, { showPrivacyPolicy = it }, selectedAge)
                }
            } else if (showPrivacyPolicy) {
                // Only acceptance clears the flag, so declining leaves the dialog on screen.
                PrivacyPolicyDialog { accept ->
                    if (accept) {
                        val editor = prefs.edit()
                        editor.putBoolean("privacy_policy_accepted", true)
                        editor.apply()
                        showPrivacyPolicy = false
                    }
                }
            } else {
                val currentError = ErrorHandlerState.errorDetails
                val currentScreen = screenBackStack.last()

                // The handler pops only while more than one entry remains, so pressing back never
                // empties the stack; at one entry it is disabled and the system's default back
                // handling applies.
                BackHandler(enabled = screenBackStack.size > 1) { screenBackStack = screenBackStack.dropLast(1) }

                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    // The state stays owned here, and mainContent changes it only through the
                    // paired callbacks.
                    mainContent(
                        currentError = currentError,
                        activity = activity,
                        screenBackStack = screenBackStack,
                        onScreenBackStackChange = { screenBackStack = it },
                        currentScreen = currentScreen,
                        firebaseAuth = firebaseAuth,
                        prefs = prefs,
                        gamesPlayed = gamesPlayed,
                        onGamesPlayedChange = { gamesPlayed = it },
                        totalPlayTime = totalPlayTime,
                        onTotalPlayTimeChange = { totalPlayTime = it },
                        userAge = userAge,
                        isParentalControlsEnabled = isParentalControlsEnabled,
                        ageChangesLeft = ageChangesLeft,
                        onAgeChangesLeftChange = { ageChangesLeft = it },
                        onShowAgeGateChange = { showAgeGate = it },
                        onShowPinDialogChange = { showPinDialog = it }
                    )
                }
            }
        }
    }

    // Stores the chosen age, uses up one age change and enables analytics only for users aged 13 or older.
    private fun onAgeSelected(prefs: SharedPreferences, activity: MainActivity, currentMonth: Int, ageChangesLeft: Int, setAgeChangesLeft: (Int) -> Unit, setUserAge: (Int) -> Unit, setShowAgeGate: (Boolean) -> Unit, setShowPrivacyPolicy: (Boolean) -> Unit, selectedAge: Int) {
        val editor = prefs.edit()
        editor.putInt("user_age", selectedAge)
        // With 1 change left, 0 is stored along with the current month; with 0 left, the saved
        // count and month stay as they are, but the new age is still saved.
        if (ageChangesLeft > 0) {
            editor.putInt("age_changes_left", ageChangesLeft - 1)
            editor.putInt("last_age_change_month", currentMonth)
        }
        editor.apply()
        setUserAge(selectedAge)
        setAgeChangesLeft(ageChangesLeft - 1)
        // For example, age 12 turns collection off and age 13 turns it on.
        if (selectedAge < 13) {
            activity.analytics.setAnalyticsCollectionEnabled(false)
        } else {
            activity.analytics.setAnalyticsCollectionEnabled(true)
        }
        setShowAgeGate(false)
        // Acceptance is checked in prefs rather than in state, because the privacy dialog writes
        // the key directly.
        if (!prefs.getBoolean("privacy_policy_accepted", false)) {
            setShowPrivacyPolicy(true)
        }
    }
}

/*
 * Maps each Screen value to its composable and wires that screen's callbacks to a navigation stack
 * shared through navStack. Forward moves append a screen, back moves drop the last entry, and some
 * exits replace the whole stack with just MainMenu. All state lives in MutableState holders passed
 * in by the caller, so changes made here show up wherever those holders are read. The end of a
 * game goes through onGameFinished, which updates counters, saves them, syncs them online when
 * possible and may push the learning screen. onAgeClick decides whether the age dialog may open.
 */
package com.rentemex.buttonsmasher

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.core.content.edit
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore

class ScreenContent(
    private val auth: FirebaseAuth,
    private val prefs: SharedPreferences,
    private val activity: MainActivity,
    private val context: Context,
    private val navStack: MutableState<List<Screen>>,
    private val gamesPlayed: MutableIntState,
    private val totalPlayTime: MutableLongState,
    private val userAge: MutableIntState,
    private val parentalControlsEnabled: MutableState<Boolean>,
    private val ageChangesLeft: MutableIntState,
    private val showAgeGate: MutableState<Boolean>,
    private val showParentalControlsDialog: MutableState<Boolean>
) {
    /**
     * Each callback is wrapped in remember so the same lambda is reused across recompositions.
     * Keys such as auth or prefs rebuild it when that object changes. The lambdas read
     * navStack.value when clicked, so they always extend the current stack, not the one seen at
     * composition.
     */
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, screen: Screen) {
        when (screen) {
            Screen.MainMenu -> MainMenu(
                onPlayClick = remember { { navStack.value = navStack.value + Screen.Game } },
                onSettingsClick = remember { { navStack.value = navStack.value + Screen.Settings } },
                onAccountClick = remember(auth) { { navStack.value = navStack.value + if (auth.currentUser != null) Screen.Profile else Screen.Auth } },
                onLeaderboardClick = remember { { navStack.value = navStack.value + Screen.Leaderboard } },
                onStoreClick = remember { { navStack.value = navStack.value + Screen.Store } },
                onSearchClick = remember { { navStack.value = navStack.value + Screen.Search } },
                onAdminClick = remember { { navStack.value = navStack.value + Screen.AdminVerification } },
                onSoundToggle = remember(prefs) { { SoundManager.isSoundEnabled = !SoundManager.isSoundEnabled; prefs.edit { putBoolean("sound_enabled", SoundManager.isSoundEnabled) } } },
                onUpdateLogClick = remember { { navStack.value = navStack.value + Screen.UpdateLog } },
                onEventsClick = remember { { navStack.value = navStack.value + Screen.Events } },
                onPurchaseManagementClick = remember { { navStack.value = navStack.value + Screen.PurchaseManagement } },
                onButtonAiClick = remember { { navStack.value = navStack.value + Screen.ButtonAi } }
            )
            Screen.Game -> GameScreen(
                onGoToMainMenu = remember { { navStack.value = listOf(Screen.MainMenu) } },
                onToggleSound = remember(prefs) { { SoundManager.isSoundEnabled = !SoundManager.isSoundEnabled; prefs.edit { putBoolean("sound_enabled", SoundManager.isSoundEnabled) } } },
                onGameEnd = remember(prefs, activity, auth) { { onGameFinished() } }
            )
            Screen.Settings -> SettingsScreen(
                onGoToMainMenu = remember { { navStack.value = navStack.value.dropLast(1) } },
                totalPlayTime = totalPlayTime.longValue,
                onRegisterBeta = remember(auth) { { auth.currentUser?.let { user -> prefs.edit { putBoolean("beta_registered_${user.uid}", true) } } } },
                onOpenDebug = remember { { navStack.value = navStack.value + Screen.Debug } },
                onChangeAgeClicked = remember(context) { { onAgeClick() } },
                onParentalControlsClicked = remember { { showParentalControlsDialog.value = true } },
                userAge = userAge.intValue,
                ageChangesLeft = ageChangesLeft.intValue,
                parentalControlsEnabled = parentalControlsEnabled.value,
                onPurchaseManagementClicked = remember { { navStack.value = navStack.value + Screen.PurchaseManagement } },
                onMyStatsClicked = remember { { navStack.value = navStack.value + Screen.MyStats } }
            )
            Screen.Auth -> AuthScreen(
                onBackClick = remember { { navStack.value = navStack.value.dropLast(1) } },
                onLoginSuccess = remember { { navStack.value = listOf(Screen.MainMenu) } }
            )
            Screen.Profile -> ProfileScreen(onBackClick = remember { { navStack.value = navStack.value.dropLast(1) } })
            Screen.Leaderboard -> LeaderboardScreen(onBackClick = remember { { navStack.value = navStack.value.dropLast(1) } })
            Screen.Store -> StoreScreen(
                onGoToMainMenu = remember { { navStack.value = navStack.value.dropLast(1) } },
                billingManager = activity.billingManager,
                activity = activity
            )
            Screen.CashManagement -> CashManagementScreen(onBackClick = remember { { navStack.value = navStack.value.dropLast(1) } })
            Screen.Search -> SearchScreen(onBackClick = remember { { navStack.value = navStack.value.dropLast(1) } })
            Screen.AdminVerification -> AdminVerificationScreen(
                onVerificationSuccess = remember { { navStack.value = navStack.value + Screen.Admin } },
                onVerificationFailed = remember { { navStack.value = listOf(Screen.MainMenu) } }
            )
            Screen.Admin -> AdminScreen(
                onGoToMainMenu = remember { { navStack.value = listOf(Screen.MainMenu) } },
                onOpenDebug = remember { { navStack.value = navStack.value + Screen.Debug } }
            )
            // Learning is pushed on top of Game, so popping would land back in the game; resetting
            // goes straight to the menu.
            Screen.Learning -> LearningScreen(userAge = userAge.intValue, onBackClick = remember { { navStack.value = listOf(Screen.MainMenu) } })
            Screen.Debug -> DebugScreen(
                onBackClick = remember { { navStack.value = navStack.value.dropLast(1) } },
                billingManager = activity.billingManager,
                activity = activity
            )
            Screen.UpdateLog -> UpdateLogScreen(onGoToMainMenu = remember { { navStack.value = navStack.value.dropLast(1) } })
            Screen.Events -> EventsScreen(onGoToMainMenu = remember { { navStack.value = navStack.value.dropLast(1) } })
            Screen.PurchaseManagement -> PurchaseManagementScreen(onGoToMainMenu = remember { { navStack.value = listOf(Screen.MainMenu) } })
            Screen.ButtonAi -> ButtonAiScreen(onBackClick = remember { { navStack.value = listOf(Screen.MainMenu) } })
            Screen.ParentalControlsManagement -> ParentalControlsManagementScreen(
                onBackClick = remember { { navStack.value = listOf(Screen.MainMenu) } })
            Screen.MyStats -> MyStatsScreen(
                onBackClick = remember { { navStack.value = navStack.value.dropLast(1) } },
                totalPlayTime = totalPlayTime.longValue,
                gamesPlayed = gamesPlayed.intValue,
                onShowAchievements = remember(activity) { { PlayGamesManager.showAchievements(activity) } }
            )
        }
    }

    /**
     * Counts every game as 30 units of play time, both locally and in the remote timePlayed field.
     * After three games, games_played is 3 and total_play_time is 90.
     */
    private fun onGameFinished() {
        gamesPlayed.intValue++
        totalPlayTime.longValue += 30
        // The counters are bumped first, so the values saved here already include this game.
        prefs.edit {
            putInt("games_played", gamesPlayed.intValue)
            putLong("total_play_time", totalPlayTime.longValue)
        }
        // With no network, only the local counters change. Nothing in this class sends the missed
        // remote increments later.
        if (activity.isNetworkAvailable(activity)) {
            // Firestore is skipped when nobody is signed in, but the achievement step below still
            // runs because it sits outside this let.
            auth.currentUser?.uid?.let { uid ->
                val db = FirebaseFirestore.getInstance()
                // FieldValue.increment is applied on the server, so concurrent games add together
                // instead of overwriting. Neither update's result is observed, and an update fails
                // if the user document does not exist.
                db.collection("users").document(uid).update("timePlayed", FieldValue.increment(30))
                db.collection("users").document(uid).update("xp", FieldValue.increment(100)) // Add 100 XP for each game
            }
            PlayGamesManager.incrementAchievement(activity, "YOUR_ACHIEVEMENT_ID", 1)
        }
        // A missing key counts as enabled.
        val isLearningEnabled = prefs.getBoolean("learningExperienceEnabled", true)
        // This reads the count after the increment. With age 10, game 4 pushes Learning above
        // Game, and game 5 does not.
        if (userAge.intValue < 13 && gamesPlayed.intValue % 2 == 0 && isLearningEnabled) { // Under-13s see the learning screen every second game when it is enabled
            navStack.value = navStack.value + Screen.Learning
        }
    }

    /**
     * Parental controls take priority, and the remaining-change count is checked only when they
     * are off. Setting showAgeGate only raises the flag; the caller's UI must show the dialog. A
     * count of zero or below gives the toast instead.
     */
    private fun onAgeClick() {
        if (parentalControlsEnabled.value) {
            Toast.makeText(context, "Age can only be changed from the Parental Controls menu.", Toast.LENGTH_SHORT).show()
        } else {
            if (ageChangesLeft.intValue > 0) {
                showAgeGate.value = true
            } else {
                Toast.makeText(context, "You have no age changes left this month.", Toast.LENGTH_SHORT).show()
            }
        }
    }
}

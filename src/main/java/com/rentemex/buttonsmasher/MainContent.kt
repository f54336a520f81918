/*
 * Connects the activity's hoisted values to ScreenContent, which expects mutable Compose state
 * holders. Each value is wrapped in a remembered bridge that takes the caller's new value on every
 * recomposition. Each write is forwarded back through the matching callback, so the caller stays
 * the owner. The file also holds launch-time helpers for the notification permission and the
 * monthly refill of age changes.
 */
package com.rentemex.buttonsmasher

import android.Manifest
import android.app.Activity
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.compose.animation.AnimatedContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.core.content.edit
import com.google.firebase.auth.FirebaseAuth

/** Monthly allowance of age changes, the same as a fresh install gets. */
private const val MONTHLY_AGE_CHANGES = 4

/**
 * Asks for POST_NOTIFICATIONS only while it is not granted; the user's answer goes to the
 * activity's permission result callback.
 */
internal fun requestNotificationPermission(activity: Activity) {
    if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
        activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
    }
}

/** A launch in a new month since the last age change gives back the monthly age changes. */
internal fun trackAppLaunch(
    currentMonth: Int,
    lastAgeChangeMonth: Int,
    prefs: SharedPreferences,
    getAgeChangesLeft: () -> Int,
    setAgeChangesLeft: (Int) -> Unit
) {
    // A lastAgeChangeMonth of -1 means no change was recorded, so nothing is refilled. Example:
    // last change in month 3, launch in month 4 with 1 left gives 4 again; another launch in month
    // 4 with 4 left writes nothing. The in-memory setter and prefs are updated together.
    if (lastAgeChangeMonth != -1 && lastAgeChangeMonth != currentMonth && getAgeChangesLeft() != MONTHLY_AGE_CHANGES) {
        setAgeChangesLeft(MONTHLY_AGE_CHANGES)
        prefs.edit { putInt("age_changes_left", MONTHLY_AGE_CHANGES) }
    }
}

/**
 * The error dialog while an error is set, over the current screen. ScreenContent writes through
 * state holders; these bridge them to the caller's values and change callbacks.
 */
@Composable
internal fun mainContent(
    currentError: ErrorDetails?,
    activity: MainActivity,
    screenBackStack: List<Screen>,
    onScreenBackStackChange: (List<Screen>) -> Unit,
    currentScreen: Screen,
    firebaseAuth: FirebaseAuth,
    prefs: SharedPreferences,
    gamesPlayed: Int,
    onGamesPlayedChange: (Int) -> Unit,
    totalPlayTime: Long,
    onTotalPlayTimeChange: (Long) -> Unit,
    userAge: Int,
    isParentalControlsEnabled: Boolean,
    ageChangesLeft: Int,
    onAgeChangesLeftChange: (Int) -> Unit,
    onShowAgeGateChange: (Boolean) -> Unit,
    onShowPinDialogChange: (Boolean) -> Unit
) {
    // Each bridge is remembered once; sync then runs on every recomposition, refreshing its
    // callback and taking any changed caller value.
    val navStack = remember { StateBridge(screenBackStack) }.sync(screenBackStack, onScreenBackStackChange)
    val gamesPlayedState = remember { IntBridge(gamesPlayed) }.sync(gamesPlayed, onGamesPlayedChange)
    val totalPlayTimeState = remember { LongBridge(totalPlayTime) }.sync(totalPlayTime, onTotalPlayTimeChange)
    // Age and parental controls get no-op callbacks, so writes from ScreenContent stay inside the
    // bridge until the caller passes a different value.
    val userAgeState = remember { IntBridge(userAge) }.sync(userAge) {}
    val parentalControlsState = remember { StateBridge(isParentalControlsEnabled) }.sync(isParentalControlsEnabled) {}
    val ageChangesLeftState = remember { IntBridge(ageChangesLeft) }.sync(ageChangesLeft, onAgeChangesLeftChange)
    // The dialog flags are synced against a constant false, so the caller's own flag is never read
    // back; a true written here reaches the caller through the callback.
    val showAgeGateState = remember { StateBridge(false) }.sync(false, onShowAgeGateChange)
    val showPinDialogState = remember { StateBridge(false) }.sync(false, onShowPinDialogChange)

    // Built once with the bridge objects; because the bridges themselves are remembered, it keeps
    // seeing current values without being rebuilt.
    val screenContent = remember {
        ScreenContent(
            firebaseAuth, prefs, activity, activity, navStack, gamesPlayedState, totalPlayTimeState, userAgeState,
            parentalControlsState, ageChangesLeftState, showAgeGateState, showPinDialogState
        )
    }

    // Animates between screens when currentScreen changes; during a transition, the lambda also
    // draws the outgoing screen.
    AnimatedContent(targetState = currentScreen, label = "screen") { screen ->
        screenContent(this, screen)
    }

    // Drawn after the screen content, so the dialog sits on top. All three actions clear
    // ErrorHandlerState.errorDetails; only the main-menu action also resets the back stack to
    // MainMenu alone.
    if (currentError != null) {
        GlobalErrorDialog(
            errorDetails = currentError,
            onDismiss = { ErrorHandlerState.errorDetails = null },
            onRetry = { ErrorHandlerState.errorDetails = null },
            onGoToMainMenu = {
                ErrorHandlerState.errorDetails = null
                onScreenBackStackChange(listOf(Screen.MainMenu))
            }
        )
    }
}

/**
 * A holder that keeps the value written last, so a read right after a write sees it, hands each
 * write to the caller, and takes the caller's value when that changes.
 */
private class StateBridge<T>(initial: T) : MutableState<T> {
    /**
     * The value readers see; it changes on a local write or on a new caller value.
     */
    private val state = mutableStateOf(initial)
    /**
     * The caller value from the last sync, not the last local write. Example: caller passes 2, a
     * write sets 5, the caller echoes 5, and sync sees 5 != 2 and records it. If the caller keeps
     * passing 2, state stays 5.
     */
    private var last = initial
    private var onChange: (T) -> Unit = {}
    override var value: T
        get() = state.value
        set(value) { state.value = value; onChange(value) }
    override fun component1() = value
    override fun component2(): (T) -> Unit = { value = it }
    /**
     * Returns the bridge itself, so remember { ... }.sync(...) yields the holder to pass on.
     */
    fun sync(outer: T, onChange: (T) -> Unit) = apply {
        this.onChange = onChange
        if (outer != last) { last = outer; state.value = outer }
    }
}

/** An Int holder over a [StateBridge], for ScreenContent's MutableIntState parameters. */
private class IntBridge(initial: Int) : MutableIntState {
    /**
     * Every Int read and write goes through the bridge, so sync and the change callback behave as
     * in StateBridge.
     */
    private val bridge = StateBridge(initial)
    override var intValue: Int
        get() = bridge.value
        set(value) { bridge.value = value }
    override var value: Int
        get() = intValue
        set(value) { intValue = value }
    override fun component1() = intValue
    override fun component2(): (Int) -> Unit = { intValue = it }
    fun sync(outer: Int, onChange: (Int) -> Unit) = apply { bridge.sync(outer, onChange) }
}

/** A Long holder over a [StateBridge], for ScreenContent's MutableLongState parameter. */
private class LongBridge(initial: Long) : MutableLongState {
    private val bridge = StateBridge(initial)
    override var longValue: Long
        get() = bridge.value
        set(value) { bridge.value = value }
    override var value: Long
        get() = longValue
        set(value) { longValue = value }
    override fun component1() = longValue
    override fun component2(): (Long) -> Unit = { longValue = it }
    fun sync(outer: Long, onChange: (Long) -> Unit) = apply { bridge.sync(outer, onChange) }
}

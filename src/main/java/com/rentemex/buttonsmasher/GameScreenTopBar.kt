/*
 * Connects the top app bar to the game's shared state. It passes the current timer, score and xp
 * values, and turns the pause action into a toggle of the shared paused flag.
 */
package com.rentemex.buttonsmasher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class GameScreenTopBar(
    private val onToggleSound: () -> Unit,
    private val onGoToMainMenu: () -> Unit,
    private val timeLeft: MutableIntState,
    private val score: MutableIntState,
    private val xp: MutableIntState,
    private val isPaused: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        GameScreenTopAppBar(
            timeLeft = timeLeft.intValue,
            score = score.intValue,
            xp = xp.intValue,
            onToggleSound = onToggleSound,
            // Pausing is only possible while time remains
            onPause = remember<() -> Unit> {
                {
                    // The remembered lambda reads timeLeft each time it is tapped instead of
                    // capturing a value, so it stays correct without being recreated. At timeLeft
                    // 0 the paused flag stays as it was.
                    if (timeLeft.intValue > 0) {
                        isPaused.value = !isPaused.value
                    }
                }
            },
            onGoToMainMenu = onGoToMainMenu
        )
    }
}

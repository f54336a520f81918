/*
 * Converts the game screen's shared state holders into the plain values and callbacks that
 * GameScreenContent takes, so GameScreenContent never owns that state. Each call reads the
 * holders' current values, and the callbacks write back into those same holders. Button placement
 * goes to placeNewButton, which receives the shared button list and the container size holders.
 */
package com.rentemex.buttonsmasher

import android.media.MediaPlayer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp

internal class GameScreenBody(
    private val buttons: SnapshotStateList<ButtonData>,
    private val buttonHitSound: MediaPlayer?,
    private val buttonSize: Dp,
    private val focusRequester: FocusRequester,
    private val isPaused: MutableState<Boolean>,
    private val timeLeft: MutableIntState,
    private val score: MutableIntState,
    private val containerWidth: MutableState<Dp>,
    private val containerHeight: MutableState<Dp>
) {
    /**
     * Reading .value and .intValue here subscribes this composition to those states, so any change
     * to them runs it again with fresh values.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // remember keeps each write-back lambda the same instance across recompositions. The
        // placement lambda is keyed on buttonSize, so a new size produces a new lambda that
        // captures that size.
        GameScreenContent(
            modifier = Modifier.padding(paddingValues),
            buttons = buttons,
            isPaused = isPaused.value,
            timeLeft = timeLeft.intValue,
            buttonHitSound = buttonHitSound,
            score = score.intValue,
            onScoreChange = remember<(Int) -> Unit> { { score.intValue = it } },
            containerWidth = containerWidth.value,
            onContainerWidthChange = remember<(Dp) -> Unit> { { containerWidth.value = it } },
            containerHeight = containerHeight.value,
            onContainerHeightChange = remember<(Dp) -> Unit> { { containerHeight.value = it } },
            buttonSize = buttonSize,
            placeNewButton = remember<() -> Unit>(buttonSize) {
                {
                    // This passes the holders rather than their values, so placement uses the
                    // container size current when it is called, not the size at composition.
                    placeNewButton(
                        buttons = buttons,
                        containerWidth = containerWidth,
                        containerHeight = containerHeight,
                        buttonSize = buttonSize
                    )
                }
            },
            focusRequester = focusRequester
        )
    }
}

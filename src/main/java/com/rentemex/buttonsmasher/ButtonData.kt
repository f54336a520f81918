/*
 * Holds the observable position, scale and visibility of one board button, identified by a fixed
 * id.
 */
package com.rentemex.buttonsmasher

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * One smash button of the game board. Compose state, so the board recomposes when a button is
 * shown, hidden or moved. Starts hidden.
 */
class ButtonData(val id: Int) {
    var isVisible by mutableStateOf(false)
    /**
     * Offsets are in Dp and start at zero; scale starts at 1f, the unscaled size.
     */
    var xOffset by mutableStateOf<Dp>(0.dp)
    var yOffset by mutableStateOf<Dp>(0.dp)
    var scale by mutableFloatStateOf(1f)
}

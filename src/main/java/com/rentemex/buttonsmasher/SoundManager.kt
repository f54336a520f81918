/*
 * Keeps one app-wide sound toggle as Compose state, so composables reading it recompose when it
 * changes.
 */
package com.rentemex.buttonsmasher

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object SoundManager {
    var isSoundEnabled by mutableStateOf(true)
}

/*
 * Holds the current ErrorDetails as observable Compose state, or null when none.
 */
package com.rentemex.buttonsmasher

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object ErrorHandlerState {
    var errorDetails by mutableStateOf<ErrorDetails?>(null)
}

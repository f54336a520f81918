/*
 * Releases the hit sound player when the effect is disposed, and skips a null player.
 */
package com.rentemex.buttonsmasher

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult

class GameScreenDisposableEffect(
    private val buttonHitSound: MediaPlayer?
) : DisposableEffectResult {
    override fun dispose() {
        buttonHitSound?.release()
    }
}

/*
 * Checks that a first start, with no saved choices, opens on the sound notice text instead of the
 * main menu.
 */
package com.rentemex.buttonsmasher

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
class MainActivityTest {
    @Test
    fun firstStartShowsTheSoundNotice() = runApp(firstRun = true) {
        onNodeWithText("This game plays sound effects when you smash buttons.").assertExists()
    }
}

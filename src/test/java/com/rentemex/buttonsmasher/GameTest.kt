/*
 * Plays the game screen through its layout, scoring, XP, pause and 30-second end, and checks the
 * records kept in prefs, in Firestore and in PlayGamesStandIn. It also covers offline play, the
 * header icons, the under-13 learning screen and PlayGamesManager's achievement calls. Time is
 * driven with mainClock, never waited for. end jumps past the round, tap clicks the first Smash
 * button and space presses the space bar. res turns a callback API into a return value once the
 * main looper has run.
 */
package com.rentemex.buttonsmasher

import android.net.ConnectivityManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import com.google.android.gms.games.PlayGamesStandIn
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
class GameTest {
    private fun SkikoComposeUiTest.end() {
        // 31 seconds is one more than the 30 the round starts with, so the timer has surely run
        // out.
        mainClock.advanceTimeBy(31_000)
        idle()
    }

    /**
     * The second argument is substring, so s may be one part of a longer status line.
     */
    private fun SkikoComposeUiTest.bar(s: String) = onNodeWithText(s, true).assertExists()
    private fun SkikoComposeUiTest.smash() = onAllNodesWithText("Smash")
    private fun SkikoComposeUiTest.tap() { smash()[0].performClick(); idle() }
    private fun SkikoComposeUiTest.space() { onRoot().performKeyInput { pressKey(Key.Spacebar) }; idle() }

    /**
     * Calls f with a callback that stores its argument, then idles so that callbacks posted to the
     * main looper run. If none came, r stays null.
     */
    private fun <T> SkikoComposeUiTest.res(f: ((T) -> Unit) -> Unit): T? {
        var r: T? = null
        f { r = it }
        idle()
        return r
    }

    @Test
    fun playThroughScoresGrowsPausesEndsAndRecords() {
        val users = FirebaseFirestore.getInstance().collection("users")
        lateinit var uid: String
        runApp(setUp = {
            uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("a@b.co", "secret").result.user!!.uid
            users.document(uid).set(mapOf("score" to 1, "timePlayed" to 5, "xp" to 7))
        }) { a ->
            signInToPlayGames(a)
            onNodeWithText("Play").performClick(); idle()
            // Every button must lie below the status line and inside the root, and no two buttons
            // may overlap.
            val top = onNodeWithText("Time: 30", true).fetchSemanticsNode().boundsInRoot.bottom
            val root = onRoot().fetchSemanticsNode().boundsInRoot
            val r = smash().fetchSemanticsNodes().map { it.boundsInRoot }
            assertEquals(4, r.size)
            r.forEachIndexed { i, b ->
                assertTrue(b.top >= top && b.bottom <= root.bottom && b.left >= 0 && b.right <= root.right)
                r.drop(i + 1).forEach { assertFalse(b.overlaps(it)) }
            }
            // The first smash scores 1 with no XP and keeps four buttons; the second gives 5 XP
            // and adds a fifth button.
            tap(); bar("Score: 1 | XP: 0"); smash().assertCountEquals(4)
            tap(); bar("Score: 2 | XP: 5"); smash().assertCountEquals(5)
            // The space key scores too, bringing the score to 3.
            space()
            // This holds the whole status text with its time, so finding it again after Resume
            // proves the clock did not move during the 5 paused seconds.
            val t = onNodeWithText("Score: 3 | XP: 5", true).fetchSemanticsNode().config[SemanticsProperties.Text][0].text
            onNodeWithContentDescription("Pause").performClick(); idle()
            onNodeWithText("Paused").assertExists()
            mainClock.advanceTimeBy(5_000)
            onNodeWithText("Resume").performClick(); idle()
            onNodeWithText(t).assertExists()
            end()
            onNodeWithText("Game Over!").assertExists()
            onNodeWithText("You made the leaderboard!").assertExists()
            // a tap on a button not under the overlay's own buttons, and the space key, no longer score
            val over = listOf("Play Again", "Main Menu").map { onNodeWithText(it).fetchSemanticsNode().boundsInRoot }
            // Picks the first Smash button that no overlay button covers, so the click reaches it
            // instead of Play Again or Main Menu.
            smash()[smash().fetchSemanticsNodes().indexOfFirst { n -> over.none { it.overlaps(n.boundsInRoot) } }].performClick()
            // After both inputs the score is still 3 at time 0.
            space(); bar("Time: 0 | Score: 3")
            onNodeWithText("Play Again").performClick(); idle()
            // Play Again resets the time to 30, the score to 0 and the buttons to four.
            bar("Time: 30 | Score: 0"); smash().assertCountEquals(4)
            end()
            // Two games of 30 seconds total 60. In Firestore, score keeps the best game's 3 over
            // the stored 1, timePlayed goes 5 + 60 = 65, and xp goes from 7 to 207.
            assertEquals(2, prefs.getInt("games_played", 0))
            assertEquals(60L, prefs.getLong("total_play_time", 0))
            val d = users.document(uid).get().result
            assertEquals(listOf(3L, 65L, 207L), listOf("score", "timePlayed", "xp").map { d.getLong(it) })
            // Each game's score was submitted (3, then 0), and the achievement moved one step per
            // game.
            assertEquals(listOf(3L, 0L), PlayGamesStandIn.submittedScores["button_smasher_high_scores"])
            assertEquals(2, PlayGamesStandIn.achievements["YOUR_ACHIEVEMENT_ID"]!!.currentSteps)
            onNodeWithText("Main Menu").performClick(); idle()
            onNodeWithText("Play").assertExists()
        }
    }

    @Test
    fun offlineGameCountsOnlyOnTheDevice() {
        lateinit var uid: String
        runApp(setUp = {
            uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("a@b.co", "secret").result.user!!.uid
            FirebaseFirestore.getInstance().collection("users").document(uid).set(mapOf("xp" to 7))
        }) { a ->
            shadowOf(a.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            onNodeWithText("Play").performClick(); idle()
            end()
            assertEquals(1, prefs.getInt("games_played", 0))
            assertEquals(7L, FirebaseFirestore.getInstance().collection("users").document(uid).get().result.getLong("xp"))
        }
    }

    @Test
    fun homeAndSoundIcons() = runApp {
        onNodeWithText("Play").performClick(); idle()
        onNodeWithContentDescription("Toggle Sound").performClick(); idle()
        // The in-game sound icon changes both the live flag and the saved pref.
        assertEquals(false, SoundManager.isSoundEnabled)
        assertEquals(false, prefs.getBoolean("sound_enabled", true))
        onNodeWithContentDescription("Go to Main Menu").performClick(); idle()
        onNodeWithText("Play").assertExists()
    }

    @Test
    fun learningEverySecondGameUnder13() = runApp(setUp = { prefs.edit().putInt("user_age", 10).commit() }) {
        repeat(4) { i ->
            if (i == 2) {
                onNodeWithText("Back to Main Menu").performClick(); idle()
                prefs.edit().putBoolean("learningExperienceEnabled", false).commit()
            }
            onNodeWithText(if (i % 2 == 0) "Play" else "Play Again").performClick(); idle()
            end()
            // At age 10, learning shows after the second game only. The fourth game would also be
            // its turn, but learning is now disabled.
            onAllNodesWithText("Learning Time").assertCountEquals(if (i == 1) 1 else 0)
        }
    }

    @Test
    fun playGamesAchievementCalls() = runApp { a ->
        val m = PlayGamesManager
        // Before sign-in, the list is empty and both lookup and unlock answer false. After sign-in
        // the unlock succeeds, and x is then reported unlocked and listed.
        assertEquals(emptyList<Any>(), res { m.getAchievements(a, it) })
        assertEquals(false, res { m.isAchievementUnlocked(a, "x", it) })
        assertEquals(false, res { m.unlockAchievement(a, "x", it) })
        signInToPlayGames(a)
        assertEquals(false, res { m.isAchievementUnlocked(a, "x", it) })
        assertEquals(true, res { m.unlockAchievement(a, "x", it) })
        assertEquals(true, res { m.isAchievementUnlocked(a, "x", it) })
        assertEquals(listOf("x"), res { m.getAchievements(a, it) }!!.map { it.achievementId })
    }
}

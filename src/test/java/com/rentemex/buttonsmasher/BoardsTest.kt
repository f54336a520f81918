/*
 * Checks the Leaderboard, Search, Events and Update Log screens against documents written to
 * Firestore in runApp's setUp, before MainActivity starts. Each test opens a screen from the
 * overflow menu with open. It checks row order by comparing the vertical centres that y reads from
 * the semantics tree. It then leaves with back, which fails unless the main menu's Play button
 * shows again.
 */
package com.rentemex.buttonsmasher

import androidx.compose.ui.test.*
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
class BoardsTest {
    /**
     * Each map becomes a new document with a generated id; put runs inside setUp, so the screens
     * read these documents when they first load.
     */
    private fun put(col: String, vararg docs: Map<String, Any>) =
        docs.forEach { FirebaseFirestore.getInstance().collection(col).add(it) }

    /**
     * The three players are inserted in a different order from their xp order (300, 100, 20), so
     * the leaderboard must sort. Two of the names contain "an" in mixed case and the third does
     * not, which the search test relies on.
     */
    private fun users() = put("users", mapOf("username" to "Ann Lee", "xp" to 20), mapOf("username" to "Bob", "xp" to 300),
        mapOf("username" to "Joanna", "xp" to 100))

    private fun SkikoComposeUiTest.open(item: String) {
        onNodeWithContentDescription("More Options").performClick()
        onNodeWithText(item).performClick()
        idle()
    }

    /**
     * Rows are told apart by the y of each text's centre: texts on one row share it, and a smaller
     * y is higher on the screen.
     */
    private fun SkikoComposeUiTest.y(text: String) = onNodeWithText(text).fetchSemanticsNode().boundsInRoot.center.y

    /**
     * Each screen has its own label for leaving, so the caller passes it.
     */
    private fun SkikoComposeUiTest.back(button: String) {
        onNodeWithText(button).performClick()
        onNodeWithText("Play").assertExists()
    }

    @Test
    fun leaderboardRanksByXpAndOpensPlayGamesBoard() = runApp(setUp = ::users) { activity ->
        signInToPlayGames(activity)
        open("Leaderboard")
        // Rank i+1, the player's name and the player's XP must share one row. For example, i = 0
        // puts "#1" on the row of the 300 XP player.
        listOf("Bob" to "300 XP", "Joanna" to "100 XP", "Ann Lee" to "20 XP").forEachIndexed { i, (name, xp) ->
            assertEquals(y("#${i + 1}"), y(name))
            assertEquals(y(xp), y(name))
        }
        onNodeWithText("Play Games Leaderboard").performClick()
        idle()
        // The button starts an activity for a result, which Robolectric records instead of
        // running, so the test reads the recorded intent's action.
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES",
            shadowOf(activity).nextStartedActivityForResult.intent.action)
        back("Back")
    }

    @Test
    fun searchFindsPlayersByPartOfNameAndRefusesEmpty() = runApp(setUp = ::users) {
        open("Search")
        // A click while the field is still empty must show the prompt instead of searching.
        onNodeWithText("Search").performClick()
        idle()
        onNodeWithText("Enter a name to search.").assertExists()
        onNode(hasSetTextAction()).performTextInput("AN")
        onNodeWithText("Search").performClick()
        idle()
        onNodeWithText("Ann Lee - 20 XP").assertExists()
        onNodeWithText("Joanna - 100 XP").assertExists()
        // Searching "AN" matches the two names containing "an" in any case and leaves out the
        // third player entirely. The prompt is also gone once a search has run.
        onNodeWithText("Bob", substring = true).assertDoesNotExist()
        onNodeWithText("Enter a name to search.").assertDoesNotExist()
        back("Back")
    }

    @Test
    fun eventsAndUpdateLogListNewestFirstWithoutUndated() = runApp(setUp = {
        put("events", mapOf("name" to "Spring", "date" to "2024-03-01", "description" to "d"),
            mapOf("name" to "Undated", "description" to "d"), mapOf("name" to "Summer", "date" to "2024-07-01", "description" to "d"))
        put("update_log", mapOf("version" to "1.0", "date" to "2024-01-01", "changes" to "c"),
            mapOf("version" to "1.2", "date" to "2024-05-01", "changes" to "c"), mapOf("version" to "1.1", "changes" to "c"))
    }) {
        open("Events")
        // The later-dated event is listed higher, and the event with no date is not listed at all.
        assertTrue(y("Event: Summer") < y("Event: Spring"))
        onNodeWithText("Event: Undated").assertDoesNotExist()
        back("Main Menu")
        open("Update Log")
        // The log follows the same rule: the later-dated 1.2 sits above 1.0, and the undated 1.1
        // is left out.
        assertTrue(y("Version: 1.2") < y("Version: 1.0"))
        onNodeWithText("Version: 1.1").assertDoesNotExist()
        back("Back to Main Menu")
    }
}

// Stand-in for the Play Games Services v2 clients. The back end is PlayGamesStandIn: the signed-in
// local player, submitted scores and achievement states. Every call but the sign-in check fails with
// ApiException(4) (sign-in required) while no player is signed in.
package com.google.android.gms.games

import android.app.Activity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.achievement.Achievement
import com.google.android.gms.games.achievement.AchievementsClient
import com.google.android.gms.games.leaderboard.LeaderboardsClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object PlayGames {
    /**
     * The activity is ignored by every getter here.
     */
    @JvmStatic
    fun getGamesSignInClient(activity: Activity): GamesSignInClient = GamesSignInClient()

    @JvmStatic
    fun getPlayersClient(activity: Activity): PlayersClient = PlayersClient()

    @JvmStatic
    fun getLeaderboardsClient(activity: Activity): LeaderboardsClient = LeaderboardsClient()

    @JvmStatic
    fun getAchievementsClient(activity: Activity): AchievementsClient = AchievementsClient()
}

object PlayGamesStandIn {
    /** Display name of the signed-in local player; null = signed out. */
    var playerName: String? = null

    /** Leaderboard id -> every score submitted to it, in order. */
    val submittedScores: MutableMap<String, MutableList<Long>> = mutableMapOf()

    /** Achievement id -> its state; ids never touched are absent. */
    val achievements: MutableMap<String, Achievement> = linkedMapOf()

    fun reset() {
        playerName = null
        submittedScores.clear()
        achievements.clear()
    }

    /** Runs [block] with the player's name, or fails with ApiException(4) when signed out. */
    internal fun <T> call(block: (String) -> Task<T>): Task<T> =
        playerName?.let(block) ?: Tasks.forException(ApiException(4))
}

class GamesSignInClient internal constructor() {
    /**
     * This only reads PlayGamesStandIn.playerName; the real client's signIn() is absent.
     */
    fun isAuthenticated(): Task<AuthenticationResult> =
        Tasks.forResult(AuthenticationResult(PlayGamesStandIn.playerName != null))
}

class AuthenticationResult internal constructor(val isAuthenticated: Boolean)

class PlayersClient internal constructor() {
    /**
     * The Player carries only the display name.
     */
    val currentPlayer: Task<Player> get() = PlayGamesStandIn.call { Tasks.forResult(Player(it)) }
}

class Player internal constructor(val displayName: String)

/**
 * Lacks the real class's isStale().
 */
class AnnotatedData<T> internal constructor(private val value: T?) {
    fun get(): T? = value
}

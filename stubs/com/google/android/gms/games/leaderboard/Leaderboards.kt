// Stand-in for Play Games leaderboards: scores are recorded in PlayGamesStandIn.submittedScores, and the
// leaderboard screen is a plain Intent.
package com.google.android.gms.games.leaderboard

import android.content.Intent
import com.google.android.gms.games.PlayGamesStandIn
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class LeaderboardsClient internal constructor() {
    /**
     * timeSpan and collection are ignored.
     */
    fun getLeaderboardIntent(leaderboardId: String, timeSpan: Int, collection: Int): Task<Intent> =
        PlayGamesStandIn.call {
            Tasks.forResult(
                Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                    .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId)
            )
        }

    fun submitScoreImmediate(leaderboardId: String, score: Long): Task<ScoreSubmissionData> =
        PlayGamesStandIn.call {
            // Every score is kept, not only the best, and ScoreSubmissionData carries only the id.
            PlayGamesStandIn.submittedScores.getOrPut(leaderboardId) { mutableListOf() }.add(score)
            Tasks.forResult(ScoreSubmissionData(leaderboardId))
        }
}

object LeaderboardVariant {
    const val TIME_SPAN_ALL_TIME = 2
    const val COLLECTION_PUBLIC = 0
}

class ScoreSubmissionData internal constructor(val leaderboardId: String)

// Stand-in for Play Games achievements: states live in PlayGamesStandIn.achievements, and the
// achievements screen is a plain Intent.
package com.google.android.gms.games.achievement

import android.content.Intent
import com.google.android.gms.games.AnnotatedData
import com.google.android.gms.games.PlayGamesStandIn
import com.google.android.gms.tasks.CompletedTask
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class AchievementsClient internal constructor() {
    fun getAchievementsIntent(): Task<Intent> =
        PlayGamesStandIn.call { Tasks.forResult(Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")) }

    /** Only achievements that were unlocked or incremented are in the buffer. */
    fun load(forceReload: Boolean): Task<AnnotatedData<AchievementBuffer>> =
        PlayGamesStandIn.call {
            // forceReload is ignored.
            Tasks.forResult(AnnotatedData(AchievementBuffer(PlayGamesStandIn.achievements.values.toList())))
        }

    fun unlockImmediate(id: String): Task<Void> =
        PlayGamesStandIn.call {
            // An unknown id is accepted and created with 10 total steps, while the real service
            // fails for ids it does not define.
            val old = PlayGamesStandIn.achievements[id] ?: Achievement(id, Achievement.STATE_REVEALED, 0)
            PlayGamesStandIn.achievements[id] = Achievement(id, Achievement.STATE_UNLOCKED, old.currentSteps, old.totalSteps)
            CompletedTask(null, null)
        }

    /** Succeeds with true when these steps unlock the achievement; steps stop at the total. */
    fun incrementImmediate(id: String, numSteps: Int): Task<Boolean> =
        PlayGamesStandIn.call {
            val old = PlayGamesStandIn.achievements[id] ?: Achievement(id, Achievement.STATE_REVEALED, 0)
            val steps = minOf(old.currentSteps + numSteps, old.totalSteps)
            val unlocks = old.state != Achievement.STATE_UNLOCKED && steps >= old.totalSteps
            val state = if (unlocks) Achievement.STATE_UNLOCKED else old.state
            PlayGamesStandIn.achievements[id] = Achievement(id, state, steps, old.totalSteps)
            Tasks.forResult(unlocks)
        }
}

class Achievement(
    val achievementId: String,
    val state: Int,
    val currentSteps: Int,
    val totalSteps: Int = 10
) {
    companion object {
        const val STATE_UNLOCKED = 0
        /**
         * There is no STATE_HIDDEN here, unlike the real class.
         */
        const val STATE_REVEALED = 1
    }
}

class AchievementBuffer internal constructor(private val items: List<Achievement>) : Iterable<Achievement> {
    /** Nothing to free: the items are plain objects. */
    fun release() {}

    override fun iterator(): Iterator<Achievement> = items.iterator()
}

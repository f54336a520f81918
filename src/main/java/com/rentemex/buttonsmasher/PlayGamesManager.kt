/*
 * Wraps Google sign-in and the Play Games clients for sign-in, player name, leaderboards and
 * achievements. Sign-in takes two steps: signIn launches the sign-in screen through the caller's
 * launcher, and the caller must pass the returned task to handleSignInResult. The other methods
 * get a fresh client from the given activity each time and start an asynchronous Task. They report
 * through a log or an onResult callback when it finishes. No state is kept between calls. Failures
 * become false, null or an empty list, or are only logged, and are never thrown to the caller.
 */
package com.rentemex.buttonsmasher

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.AnnotatedData
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.Player
import com.google.android.gms.games.achievement.Achievement
import com.google.android.gms.games.achievement.AchievementBuffer
import com.google.android.gms.games.leaderboard.LeaderboardVariant
import com.google.android.gms.games.leaderboard.ScoreSubmissionData
import com.google.android.gms.tasks.Task

object PlayGamesManager {

    private const val TAG = "PlayGamesManager"

    /**
     * Builds a client with the default games sign-in options and launches its intent. The outcome
     * arrives in the launcher's own callback, not here.
     */
    fun signIn(activity: Activity, signInLauncher: ActivityResultLauncher<Intent>) {
        val signInClient = GoogleSignIn.getClient(
            activity,
            GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN
        )

        val signInIntent = signInClient.signInIntent
        signInLauncher.launch(signInIntent)
    }

    /**
     * Only logs the account name or the failure status code. Nothing is stored or returned, so
     * callers must use isSignedIn to learn the state.
     */
    fun handleSignInResult(task: Task<GoogleSignInAccount>) {
        try {
            // getResult with ApiException rethrows that exception when the task failed, which
            // sends control to the catch block.
            val account = task.getResult(ApiException::class.java)
            Log.d(TAG, "Google Sign In successful with account: ${account?.displayName}")
        } catch (e: ApiException) {
            Log.e(TAG, "signInResult:failed code=" + e.statusCode)
        }
    }

    fun isSignedIn(
        activity: Activity,
        onResult: (Boolean) -> Unit
    ) {
        val gamesSignInClient = PlayGames.getGamesSignInClient(activity)
        // Reports false both when the check itself fails and when it succeeds for a player who is
        // not authenticated. The result is read only after isSuccessful is true.
        gamesSignInClient.isAuthenticated()
            .addOnCompleteListener { isAuthenticatedTask ->
                onResult(isAuthenticatedTask.isSuccessful && isAuthenticatedTask.result.isAuthenticated)
            }
    }

    fun getPlayerDisplayName(
        activity: Activity,
        onResult: (String?) -> Unit
    ) {
        // Passes null on failure, so callers must handle a missing name.
        PlayGames.getPlayersClient(activity).currentPlayer
            .addOnCompleteListener { task: Task<Player> ->
                if (task.isSuccessful) {
                    onResult(task.result.displayName)
                } else {
                    Log.e(TAG, "Failed to get player display name.", task.exception)
                    onResult(null)
                }
            }
    }

    /**
     * Opens the all-time, public variant with request code 0, and the result is not handled here.
     * A failure is only logged, so the user sees nothing.
     */
    fun showLeaderboard(activity: Activity, leaderboardId: String) {
        PlayGames.getLeaderboardsClient(activity)
            .getLeaderboardIntent(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
            .addOnSuccessListener { intent: Intent ->
                activity.startActivityForResult(intent, 0)
            }
            .addOnFailureListener { e: Exception ->
                Log.e(TAG, "Failed to show leaderboard.", e)
            }
    }

    fun showAchievements(activity: Activity) {
        PlayGames.getAchievementsClient(activity).getAchievementsIntent()
            .addOnSuccessListener { intent: Intent ->
                activity.startActivityForResult(intent, 0)
            }
            .addOnFailureListener { e: Exception ->
                Log.e(TAG, "Failed to show achievements.", e)
            }
    }

    /**
     * Passing true forces a reload instead of using cached data. A null buffer or a failed load
     * both yield an empty list, so callers cannot tell failure from having no achievements.
     */
    fun getAchievements(activity: Activity, onResult: (List<Achievement>) -> Unit) {
        PlayGames.getAchievementsClient(activity).load(true)
            .addOnSuccessListener { data: AnnotatedData<AchievementBuffer> ->
                val buffer = data.get()
                if (buffer != null) {
                    // The callback runs before the buffer is released.
                    onResult(buffer.toList())
                    buffer.release()
                } else {
                    onResult(emptyList())
                }
            }
            .addOnFailureListener { e: Exception ->
                Log.e(TAG, "Failed to load achievements.", e)
                onResult(emptyList())
            }
    }

    /**
     * onResult(true) only when the immediate submission task succeeds; any failure gives false.
     */
    fun submitScore(activity: Activity, leaderboardId: String, score: Long, onResult: (Boolean) -> Unit) {
        PlayGames.getLeaderboardsClient(activity)
            .submitScoreImmediate(leaderboardId, score)
            .addOnCompleteListener { task: Task<ScoreSubmissionData> ->
                if (task.isSuccessful) {
                    Log.d(TAG, "Score submitted successfully.")
                    onResult(true)
                } else {
                    Log.e(TAG, "Failed to submit score.", task.exception)
                    onResult(false)
                }
            }
    }

    fun unlockAchievement(activity: Activity, achievementId: String, onResult: (Boolean) -> Unit) {
        PlayGames.getAchievementsClient(activity)
            .unlockImmediate(achievementId)
            .addOnCompleteListener { task: Task<Void> ->
                if (task.isSuccessful) {
                    Log.d(TAG, "Achievement unlocked successfully.")
                    onResult(true)
                } else {
                    Log.e(TAG, "Failed to unlock achievement.", task.exception)
                    onResult(false)
                }
            }
    }

    /**
     * There is no callback, so the caller never learns whether the steps were added.
     */
    fun incrementAchievement(activity: Activity, achievementId: String, steps: Int) {
        PlayGames.getAchievementsClient(activity)
            .incrementImmediate(achievementId, steps)
            .addOnSuccessListener {
                Log.d(TAG, "Achievement incremented successfully.")
            }
            .addOnFailureListener { e: Exception ->
                Log.e(TAG, "Failed to increment achievement.", e)
            }
    }

    /**
     * Loads a fresh list and looks up the given id.
     */
    fun isAchievementUnlocked(activity: Activity, achievementId: String, onResult: (Boolean) -> Unit) {
        PlayGames.getAchievementsClient(activity).load(true)
            .addOnSuccessListener { data: AnnotatedData<AchievementBuffer> ->
                val buffer = data.get()
                if (buffer == null) {
                    onResult(false)
                    // Returns early because there is no buffer to release.
                    return@addOnSuccessListener
                }

                // An id missing from the list makes find return null. null is not STATE_UNLOCKED,
                // so the answer is false.
                val isUnlocked = buffer.find { it.achievementId == achievementId }?.state == Achievement.STATE_UNLOCKED
                // The buffer is released only after the state has been read from it.
                buffer.release()
                onResult(isUnlocked)
            }
            .addOnFailureListener { e: Exception ->
                Log.e(TAG, "Failed to load achievements.", e)
                onResult(false)
            }
    }
}

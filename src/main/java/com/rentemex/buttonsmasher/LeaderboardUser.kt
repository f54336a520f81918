/*
 * Holds one leaderboard row: rank, username, an optional profile picture URL, XP and time played.
 */
package com.rentemex.buttonsmasher

data class LeaderboardUser(
    val rank: Int,
    val username: String,
    val profilePicUrl: String?,
    val xp: Long,
    val timePlayed: Long
)

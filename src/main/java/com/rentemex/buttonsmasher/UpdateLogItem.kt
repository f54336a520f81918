/*
 * Holds one update log entry as plain text. Every field defaults to empty.
 */
package com.rentemex.buttonsmasher

data class UpdateLogItem(
    val version: String = "",
    val date: String = "",
    val changes: String = ""
)

/*
 * Holds an event's name, date and description as strings, each with a default so it can be built
 * without arguments.
 */
package com.rentemex.buttonsmasher

data class EventItem(
    val name: String = "",
    val date: String = "",
    val description: String = ""
)

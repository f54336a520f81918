package com.rentemex.buttonsmasher

/**
 * An uncaught error as GlobalExceptionHandler records it; Report Error stores it in Firestore.
 */
data class ErrorDetails(
    val errorId: String,
    val errorMessage: String,
    val stackTrace: String
)

package com.rentemex.buttonsmasher

import android.content.Context
import android.os.Looper
import java.util.UUID

class GlobalExceptionHandler(
    private val context: Context,
    private val defaultHandler: Thread.UncaughtExceptionHandler
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        val stackTrace = throwable.stackTraceToString()
        // The first eight characters of a UUID string are hex digits before the first hyphen, e.g.
        // "3f2a9c1e".
        val errorId = UUID.randomUUID().toString().substring(0, 8) // Shorten ID
        // Throwable.message can be null, so a placeholder text is stored instead.
        val errorDetails = ErrorDetails(
            errorId = errorId,
            errorMessage = throwable.message ?: "No message",
            stackTrace = stackTrace
        )

        // Hand the error details to the shared error state
        ErrorHandlerState.errorDetails = errorDetails
        // A crashed main thread can't show the error dialog, so the default handler ends the app.
        if (thread == Looper.getMainLooper().thread) defaultHandler.uncaughtException(thread, throwable)
    }
}

/*
 * Holds compile-time constants read by the debug screen and by the AI chat screen.
 */
package com.rentemex.buttonsmasher

/** Build values; VERSION_NAME matches the pom's version. */
object BuildConfig {
    const val VERSION_NAME = "1.0"
    /** Key for the generative AI model; the stand-in model server needs none. */
    const val GEMINI_API_KEY = ""
}

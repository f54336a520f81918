/*
 * Lists the three authentication screens as singleton UI states.
 */
package com.rentemex.buttonsmasher

// Auth-related states
sealed class AuthUiState {
    object Login : AuthUiState()
    object SignUp : AuthUiState()
    object ForgotPassword : AuthUiState()
}

/*
 * Holds one Compose form that signs in, creates an account or sends a password reset through
 * Firebase Auth, depending on the active mode. The fields and the message are remembered state
 * shared by all three modes, so a typed email and password survive a switch between modes. Sign-up
 * runs two asynchronous steps, account creation and then a Firestore users document, and reports
 * success to the caller only after both succeed. Every failure writes its text into the one
 * message slot.
 */
package com.rentemex.buttonsmasher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Sign-in, sign-up and password reset on one screen, switched by AuthUiState. Messages from the
 * form check and from the auth service are shown as a Text under the buttons.
 */
@Composable
fun AuthScreen(onBackClick: () -> Unit, onLoginSuccess: () -> Unit) {
    // Fetched on every recomposition; all three actions and the uid fallback in sign-up go through
    // it.
    val auth = FirebaseAuth.getInstance()
    var authState by remember { mutableStateOf<AuthUiState>(AuthUiState.Login) }
    var username by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Null hides the message line; a validation text, a service error or the reset confirmation
    // replaces whatever was shown before.
    var message by remember { mutableStateOf<String?>(null) }

    // Changing mode clears the message, so an error from one mode does not appear under another;
    // the typed fields are kept.
    val switchTo: (AuthUiState) -> Unit = { authState = it; message = null }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The username field exists only in sign-up mode; in other modes its last value stays in
        // state but is neither shown nor used.
        if (authState == AuthUiState.SignUp) {
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                label = { Text("Username") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        }
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            label = { Text("Email") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // A reset needs only the email, so the password field is hidden in ForgotPassword mode.
        if (authState != AuthUiState.ForgotPassword) {
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("Password") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth()
            )
        }

        when (authState) {
            AuthUiState.Login -> {
                // Both fields must be non-blank, so whitespace-only input is rejected locally
                // before any network call.
                Button(onClick = {
                    if (email.isBlank() || password.isBlank()) {
                        message = "Please fill in all fields."
                    } else {
                        // onLoginSuccess runs only from the success listener; an exception with a
                        // null message falls back to the fixed text.
                        auth.signInWithEmailAndPassword(email, password)
                            .addOnSuccessListener { onLoginSuccess() }
                            .addOnFailureListener { e -> message = e.message ?: "Sign in failed." }
                    }
                }) {
                    Text("Sign In")
                }
                TextButton(onClick = { switchTo(AuthUiState.SignUp) }) { Text("Create an account") }
                TextButton(onClick = { switchTo(AuthUiState.ForgotPassword) }) { Text("Forgot password?") }
            }
            AuthUiState.SignUp -> {
                Button(onClick = {
                    if (username.isBlank() || email.isBlank() || password.isBlank()) {
                        message = "Please fill in all fields."
                    } else {
                        // The values are copied when the button is pressed, so the Firestore
                        // document gets them even if the fields are edited while account creation
                        // is still running.
                        val name = username
                        val mail = email
                        // Account creation alone does not call onLoginSuccess; that waits for the
                        // Firestore write. If the write fails, the account exists but the caller
                        // only sees the error text.
                        auth.createUserWithEmailAndPassword(mail, password)
                            .addOnSuccessListener { result ->
                                val uid = result.user?.uid ?: auth.currentUser?.uid
                                if (uid == null) {
                                    message = "Sign up failed."
                                    return@addOnSuccessListener
                                }
                                // The new user's document starts every counter at zero.
                                FirebaseFirestore.getInstance().collection("users").document(uid)
                                    .set(mapOf(
                                        "username" to name,
                                        "email" to mail,
                                        "xp" to 0L,
                                        "timePlayed" to 0L,
                                        "score" to 0L
                                    ))
                                    .addOnSuccessListener { onLoginSuccess() }
                                    .addOnFailureListener { e -> message = e.message ?: "Sign up failed." }
                            }
                            .addOnFailureListener { e -> message = e.message ?: "Sign up failed." }
                    }
                }) {
                    Text("Sign Up")
                }
                TextButton(onClick = { switchTo(AuthUiState.Login) }) { Text("Back to Sign In") }
            }
            AuthUiState.ForgotPassword -> {
                Button(onClick = {
                    if (email.isBlank()) {
                        message = "Please fill in all fields."
                    } else {
                        // The confirmation appears only after the service accepts the request, and
                        // the screen stays in ForgotPassword mode.
                        auth.sendPasswordResetEmail(email)
                            .addOnSuccessListener { message = "Password reset email sent." }
                            .addOnFailureListener { e -> message = e.message ?: "Could not send reset email." }
                    }
                }) {
                    Text("Send Reset Email")
                }
                TextButton(onClick = { switchTo(AuthUiState.Login) }) { Text("Back to Sign In") }
            }
        }

        message?.let { Text(it) }

        // Back only calls onBackClick; it leaves authState and message as they are.
        Button(onClick = onBackClick) {
            Text("Back")
        }
    }
}

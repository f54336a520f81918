// Stand-in for Firebase Authentication: in-memory email/password accounts, one sign-in service per process.
// markEmailVerified and clearAccounts are test hooks standing in for the Firebase console.
package com.google.firebase.auth

import com.google.android.gms.tasks.CompletedTask
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {
    /** Keyed by lower-case email. */
    private val accounts = LinkedHashMap<String, FirebaseUser>()

    var currentUser: FirebaseUser? = null
        private set

    fun signOut() {
        currentUser = null
    }

    /** Signs the new user in. */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val at = email.indexOf('@')
        if (at < 0 || email.indexOf('.', at) < 0) {
            return fail("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
        }
        if (password.length < 6) {
            return fail("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]")
        }
        if (email.lowercase() in accounts) {
            return fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
        }
        val chars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        val user = FirebaseUser((1..28).map { chars.random() }.joinToString(""), email, password)
        accounts[email.lowercase()] = user
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val user = accounts[email.lowercase()]
            ?: return fail("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.")
        if (user.password != password) return fail("ERROR_WRONG_PASSWORD", "The password is invalid.")
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun sendPasswordResetEmail(email: String): Task<Void> {
        if (email.lowercase() !in accounts) {
            return fail("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.")
        }
        return CompletedTask(null, null)
    }

    /** Test hook: the user follows the verification link. */
    fun markEmailVerified(email: String) {
        // The change shows at once on the shared FirebaseUser, while the real one needs reload().
        accounts[email.lowercase()]?.isEmailVerified = true
    }

    /** Test hook: signs out and forgets all accounts. */
    fun clearAccounts() {
        currentUser = null
        accounts.clear()
    }

    /**
     * Failures are plain FirebaseAuthException here; the real client throws subclasses such as
     * FirebaseAuthInvalidCredentialsException and FirebaseAuthUserCollisionException.
     */
    private fun <T> fail(code: String, message: String): Task<T> = Tasks.forException(FirebaseAuthException(code, message))

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser internal constructor(val uid: String, val email: String?, internal val password: String) {
    var isEmailVerified: Boolean = false
        internal set

    /**
     * Sends nothing and leaves isEmailVerified false; only markEmailVerified sets it here.
     */
    fun sendEmailVerification(): Task<Void> = CompletedTask(null, null)
}

class AuthResult internal constructor(val user: FirebaseUser?)

class FirebaseAuthException(val errorCode: String, message: String) : Exception(message)

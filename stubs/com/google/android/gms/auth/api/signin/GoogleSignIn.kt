// Stand-in for Google Sign-In: the sign-in screen's result intent names the account ("authAccount"),
// which signs the local Play Games player in under that name.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.PlayGamesStandIn
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    /**
     * The activity and options are ignored.
     */
    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient()

    /** Fails with ApiException(12501) when [data] carries no account name. */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        // Any intent that names an account signs in; no other status is checked.
        val name = data?.getStringExtra("authAccount") ?: return Tasks.forException(ApiException(12501))
        PlayGamesStandIn.playerName = name
        return Tasks.forResult(GoogleSignInAccount(name))
    }
}

class GoogleSignInClient internal constructor() {
    val signInIntent: Intent get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
}

class GoogleSignInOptions private constructor() {
    companion object {
        @JvmField
        val DEFAULT_GAMES_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInAccount internal constructor(val displayName: String?)

/*
 * Reads a per-user beta registration flag from the app's local preferences for whichever Firebase
 * user is signed in now.
 */
package com.rentemex.buttonsmasher

import android.content.Context
import com.google.firebase.auth.FirebaseAuth

object AdManager {
    /**
     * True when the signed-in user registered for beta testing on this device, read from the
     * "beta_registered_<uid>" flag in ButtonSmasherPrefs. Signed out gives false.
     */
    fun checkOG(auth: FirebaseAuth, context: Context): Boolean {
        val uid = auth.currentUser?.uid ?: return false
        // The flag is keyed by uid, so each account on the same device reads its own flag, which
        // is false until something sets it.
        return context.getSharedPreferences("ButtonSmasherPrefs", Context.MODE_PRIVATE)
            .getBoolean("beta_registered_$uid", false)
    }
}

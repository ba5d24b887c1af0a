// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth): signs in the user named by the Google id token (stubs.auth.IdToken); session kept in memory.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import stubs.auth.IdToken

class FirebaseAuth private constructor() {

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    val uid: String? get() = currentUser?.uid

    /** Fails when the credential's id token is null, blank or names no user. */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val claims = IdToken.decode(credential.idToken)
            ?: return Task.failed(IllegalArgumentException("invalid ${credential.provider} id token"))

        val user = FirebaseUser(claims.uid, claims.name, claims.email, claims.picture?.let { Uri.parse(it) })
        currentUser = user
        return Task.succeeded(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

// Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms.auth.api.signin): builds the sign-in Intent; revoking completes at once.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.tasks.Task

class GoogleSignInClient(private val activity: Activity, private val options: GoogleSignInOptions) {

    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)
            .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId)
            .putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.emailRequested)
            .putExtra(GoogleSignIn.EXTRA_REQUEST_PROFILE, options.profileRequested)

    /**
     * Succeeds at once and revokes nothing; the Play services call completes later.
     */
    fun revokeAccess(): Task<Void?> = Task.succeeded(null)
}

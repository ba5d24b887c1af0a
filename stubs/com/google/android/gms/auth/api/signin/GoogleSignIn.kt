// Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms.auth.api.signin): makes the client; names the result Intent's extras.
package com.google.android.gms.auth.api.signin

import android.app.Activity

object GoogleSignIn {

    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"

    // Extras of the sign-in request Intent
    const val EXTRA_SERVER_CLIENT_ID = "signin.serverClientId"
    const val EXTRA_REQUEST_EMAIL = "signin.requestEmail"
    const val EXTRA_REQUEST_PROFILE = "signin.requestProfile"

    // Extras of the result Intent handed back to onActivityResult: the signed-in account
    const val EXTRA_ACCOUNT_ID = "signin.account.id"
    const val EXTRA_DISPLAY_NAME = "signin.account.displayName"
    const val EXTRA_EMAIL = "signin.account.email"
    const val EXTRA_PHOTO_URL = "signin.account.photoUrl"

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient =
        GoogleSignInClient(activity, options)
}

// Stand-in for Google Sign-In's Auth.GoogleSignInApi (com.google.android.gms.auth.api): reads the account from the result Intent's extras.
package com.google.android.gms.auth.api

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import stubs.auth.IdToken

object Auth {

    object GoogleSignInApi {

        /** A null Intent, or one without an account id, is a failed or cancelled sign-in. */
        @JvmStatic
        fun getSignInResultFromIntent(data: Intent?): GoogleSignInResult {
            val id = data?.getStringExtra(GoogleSignIn.EXTRA_ACCOUNT_ID)
            if (id.isNullOrBlank()) return GoogleSignInResult(null)

            val idToken = IdToken.encode(
                id,
                data.getStringExtra(GoogleSignIn.EXTRA_DISPLAY_NAME),
                data.getStringExtra(GoogleSignIn.EXTRA_EMAIL),
                data.getStringExtra(GoogleSignIn.EXTRA_PHOTO_URL)
            )
            return GoogleSignInResult(GoogleSignInAccount(idToken))
        }
    }
}

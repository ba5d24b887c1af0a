// Stand-in for Google Sign-In's GoogleSignInResult (com.google.android.gms.auth.api.signin): success when an account came back.
package com.google.android.gms.auth.api.signin

class GoogleSignInResult(val signInAccount: GoogleSignInAccount?) {

    val isSuccess: Boolean get() = signInAccount != null
}

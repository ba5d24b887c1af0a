// Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms.auth.api.signin): the account's id token (format in stubs.auth.IdToken).
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount(val idToken: String?)

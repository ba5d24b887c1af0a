// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase.auth): the signed-in user as read from the id token.
package com.google.firebase.auth

import android.net.Uri

class FirebaseUser(
    val uid: String,
    val displayName: String?,
    val email: String?,
    val photoUrl: Uri?
)

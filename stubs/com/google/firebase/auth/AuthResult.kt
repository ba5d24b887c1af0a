// Stand-in for Firebase Auth's AuthResult (com.google.firebase.auth): the outcome of a sign-in.
package com.google.firebase.auth

class AuthResult(val user: FirebaseUser)

// Stand-in for Firebase Auth's AuthCredential (com.google.firebase.auth): the tokens handed to signInWithCredential.
package com.google.firebase.auth

class AuthCredential(val provider: String, val idToken: String?, val accessToken: String?)

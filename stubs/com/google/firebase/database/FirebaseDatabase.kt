// Stand-in for Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase): references by URL, written over the REST form.
package com.google.firebase.database

class FirebaseDatabase private constructor() {

    fun getReferenceFromUrl(url: String): DatabaseReference = DatabaseReference(url.trimEnd('/'))

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

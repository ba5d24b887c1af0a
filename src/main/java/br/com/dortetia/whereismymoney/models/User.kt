/*
 * Wraps FirebaseAuth to expose the signed-in user's uid, which is null when nobody is signed in.
 */
package br.com.dortetia.whereismymoney.models

import br.com.dortetia.whereismymoney.app.WimmApplication

import com.google.firebase.auth.FirebaseAuth

class User(var app: WimmApplication){

    var auth: FirebaseAuth = FirebaseAuth.getInstance()

    fun getUid(): String?{
        return auth.uid
    }

}

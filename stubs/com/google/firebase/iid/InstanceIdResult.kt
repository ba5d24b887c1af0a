// Stand-in for Firebase's InstanceIdResult (com.google.firebase.iid): this device's token.
package com.google.firebase.iid

class InstanceIdResult(val token: String)

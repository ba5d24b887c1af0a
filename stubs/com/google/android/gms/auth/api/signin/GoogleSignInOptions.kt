// Stand-in for Google Sign-In's GoogleSignInOptions (com.google.android.gms.auth.api.signin): what the sign-in asks for.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor(
    val serverClientId: String?,
    val emailRequested: Boolean,
    val profileRequested: Boolean
) {

    class Builder(base: GoogleSignInOptions) {
        private var serverClientId = base.serverClientId
        private var emailRequested = base.emailRequested
        private var profileRequested = base.profileRequested

        /**
         * Replaces an earlier id unchecked, unlike Google Sign-In, which rejects a second,
         * different server client id.
         */
        fun requestIdToken(serverClientId: String): Builder {
            this.serverClientId = serverClientId
            return this
        }

        fun requestEmail(): Builder {
            emailRequested = true
            return this
        }

        fun requestProfile(): Builder {
            profileRequested = true
            return this
        }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(serverClientId, emailRequested, profileRequested)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null, false, true)
    }
}

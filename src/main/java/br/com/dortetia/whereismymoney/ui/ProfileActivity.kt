/*
 * Profile screen that signs a user in with Google, trades the Google ID token for a Firebase
 * session, and shows the resulting name, email and avatar. Clicks route to signIn or revokeAccess.
 * signIn launches the Google picker, whose result comes back through onActivityResult and then
 * firebaseAuthWithGoogle. Each flow ends in updateUI, which hides the progress shown when an
 * action starts and swaps which of the two buttons is visible.
 */
package br.com.dortetia.whereismymoney.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.extensions.str
import br.com.dortetia.whereismymoney.utils.Consts

import com.github.abdularis.civ.AvatarImageView
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.iid.FirebaseInstanceId
import com.squareup.picasso.Picasso

class ProfileActivity : AppCompatParentActivity(), View.OnClickListener {

    private lateinit var googleSignInClient: GoogleSignInClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        findViewById<TextView>(R.id.profile_btn_signin).setOnClickListener(this)
        findViewById<TextView>(R.id.profile_btn_revoke).setOnClickListener(this)

        // firebaseAuthWithGoogle hands this requested ID token to Firebase, so removing
        // requestIdToken leaves the account with no token to exchange.
        val googleSignInOptions = GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .requestProfile()
            .build()

        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions)

        initParentListeners()
    }

    override fun onStart() {
        super.onStart()

        // Restores the screen from any Firebase session that already exists, so a returning user
        // sees their profile without signing in again.
        val currentUser: FirebaseUser? = app.user.auth.currentUser
        updateUI(currentUser)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the result of the intent started in signIn is handled here, and other request codes
        // are ignored.
        if (requestCode == Consts.RC_SIGN_IN) {
            val result: GoogleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data)

            if (result.isSuccess) {
                firebaseAuthWithGoogle(result.signInAccount)
            } else {
                // A cancelled or failed Google sign-in resets to the signed-out view, which also
                // hides the progress shown in signIn.
                updateUI(null)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.profile_btn_signin -> signIn()
            R.id.profile_btn_revoke -> revokeAccess()
        }
    }

    private fun firebaseAuthWithGoogle(account: GoogleSignInAccount?) {
        val credential = GoogleAuthProvider.getCredential(account?.idToken, null)

        app.user.auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    updateUI(app.user.auth.currentUser)
                } else {
                    Toast.makeText(this, str(R.string.info_authentication_failed), Toast.LENGTH_SHORT).show()
                    updateUI(null)
                }
            }
    }

    private fun updateUI(user: FirebaseUser?) {
        // Each sign-in, failure and revoke path ends here, so the progress shown by signIn or
        // revokeAccess is cleared at this point.
        progressHide()

        if (user == null) {
            findViewById<TextView>(R.id.profile_btn_revoke).visibility = View.GONE
            findViewById<TextView>(R.id.profile_btn_signin).visibility = View.VISIBLE

            findViewById<TextView>(R.id.profile_fullname).text = str(R.string.lbl_profile_fullname)
            findViewById<TextView>(R.id.profile_email).text = str(R.string.lbl_profile_email)
            findViewById<AvatarImageView>(R.id.profile_avatar).setImageResource(R.drawable.ic_account_circle_black_24dp)
        } else {
            findViewById<TextView>(R.id.profile_btn_revoke).visibility = View.VISIBLE
            findViewById<TextView>(R.id.profile_btn_signin).visibility = View.GONE

            // A missing name or email becomes the text null through toString.
            findViewById<TextView>(R.id.profile_fullname).text = user.displayName.toString()
            findViewById<TextView>(R.id.profile_email).text = user.email.toString()

            // The default account icon stays in place until the photo finishes loading.
            Picasso.get().load(user.photoUrl)
                .placeholder(R.drawable.ic_account_circle_black_24dp)
                .into(findViewById<AvatarImageView>(R.id.profile_avatar))

            // Store this device's messaging token under the signed-in user
            val firebaseInstance = FirebaseInstanceId.getInstance()
            // This runs asynchronously after the profile is drawn, and if fetching the token fails
            // nothing is written.
            firebaseInstance.instanceId.addOnSuccessListener {
                app.firebase.updateChild("users|${app.user.getUid()}|token", it.token)
            }
        }
    }

    private fun signIn() {
        progressShow()

        val signInIntent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, Consts.RC_SIGN_IN)
    }

    private fun revokeAccess() {
        progressShow()

        // Firebase is signed out at once, but the view resets only when the Google revoke task
        // completes, whether or not it succeeded.
        app.user.auth.signOut()

        googleSignInClient.revokeAccess()
            .addOnCompleteListener(this) {
                updateUI(null)
            }
    }
}

/*
 * Drives Google sign-in on the profile screen by feeding result intents back to the request it
 * starts, with a FirebaseServer running for the account's data. It checks the signed-out view
 * after a cancel and after a result with no account. After a real account it checks the name,
 * email, avatar and the token stored on the server. It then checks that revoking signs out and
 * that the main screen's drawer header shows a second account.
 */
package br.com.dortetia.whereismymoney

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import br.com.dortetia.whereismymoney.app.App
import br.com.dortetia.whereismymoney.ui.MainActivity
import br.com.dortetia.whereismymoney.ui.ProfileActivity
import br.com.dortetia.whereismymoney.utils.Consts
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.firebase.FirebaseServer
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private lateinit var server: FirebaseServer

    /**
     * Signing out first means a later test does not start with this test's user.
     */
    @After
    fun stop() {
        App().user.auth.signOut()
        server.stop()
    }

    /**
     * Builds the sign-in result for an account; the email is derived from the id, and the photo
     * URL is optional.
     */
    private fun account(id: String, name: String, photo: String? = null) = Intent()
        .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, id).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name)
        .putExtra(GoogleSignIn.EXTRA_EMAIL, "$id@example.com").putExtra(GoogleSignIn.EXTRA_PHOTO_URL, photo)

    @Test
    fun signInShowsTheAccountAndStoresTheTokenRevokeAndCancelLeaveSignedOut() {
        server = startFirebase()
        // Android creates the manifest's providers at start; Robolectric waits to be asked; Picasso's provider gives Picasso its context
        assertNotNull(App().contentResolver.acquireContentProviderClient("${App().packageName}.com.squareup.picasso"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.clickDrawerItem("Perfil")
        // The Profile drawer item starts ProfileActivity, and that same intent is used to build
        // it.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, started.component!!.className)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, started).setup().get()
        val name = profile.findViewById<TextView>(R.id.profile_fullname)
        val email = profile.findViewById<TextView>(R.id.profile_email)
        val signIn = profile.findViewById<View>(R.id.profile_btn_signin)
        val revoke = profile.findViewById<View>(R.id.profile_btn_revoke)
        // Signed out means placeholder texts, the sign-in button shown, the revoke button gone,
        // and no current user.
        fun assertSignedOut() {
            assertEquals(listOf("Visitante", "Entre para guardar seus dados", View.VISIBLE, View.GONE),
                listOf(name.text.toString(), email.text.toString(), signIn.visibility, revoke.visibility))
            assertNull(App().user.auth.currentUser)
        }
        // Taps sign-in, checks that the started request uses RC_SIGN_IN, and answers it. A null
        // result becomes RESULT_CANCELED, and anything else becomes RESULT_OK with that data. The
        // request is returned so its extras can be checked.
        fun signInWith(result: Intent?): Intent {
            signIn.performClick()
            val request = shadowOf(profile).nextStartedActivityForResult
            assertEquals(Consts.RC_SIGN_IN, request.requestCode)
            shadowOf(profile).receiveResult(request.intent, if (result == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, result)
            return request.intent
        }
        assertSignedOut()

        // cancelled, then failed (no account came back)
        signInWith(null)
        assertSignedOut()
        // RESULT_OK with an empty intent carries no account, so the screen stays signed out.
        signInWith(Intent())
        assertSignedOut()

        val photo = File.createTempFile("avatar", ".png")
        // An 8×8 PNG written to a temp file gives Picasso a local image to load as the avatar.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo)
        val request = signInWith(account("ana1", "Ana Souza", photo.toURI().toString()))
        // The request asks for the web client id as its server client id.
        assertEquals(App().getString(R.string.default_web_client_id), request.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID))
        assertEquals(listOf("Ana Souza", "ana1@example.com", View.GONE, View.VISIBLE),
            listOf(name.text.toString(), email.text.toString(), signIn.visibility, revoke.visibility))
        // Picasso hands its results to the main thread in batches 200 ms apart
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); profile.findViewById<ImageView>(R.id.profile_avatar).drawable is BitmapDrawable }
        // The token is written in the background under pro/users/<account id>/token, so the test
        // polls until it appears.
        waitFor { server.read("pro/users/ana1/token") != null }
        assertEquals(FirebaseInstanceId.getInstance().instanceId.result!!.token, server.read("pro/users/ana1/token")!!.asString)

        revoke.performClick()
        assertSignedOut()

        // an account without a photo: the main screen's drawer header shows it
        signInWith(account("bia2", "Bia Lima"))
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(findText(next.window.decorView, "Bia Lima"))
        assertNotNull(findText(next.window.decorView, "bia2@example.com"))
    }
}

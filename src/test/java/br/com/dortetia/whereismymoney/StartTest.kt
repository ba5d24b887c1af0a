/*
 * Follows a launcher start from the splash screen to the main screen with a FirebaseServer
 * running. After the splash starts MainActivity, the test checks the token, public key and product
 * ids that the application holds. Native graphics mode lets screenshot draw real pixels when a
 * screenshots directory is given.
 */
package br.com.dortetia.whereismymoney

import android.content.Intent
import br.com.dortetia.whereismymoney.app.App
import br.com.dortetia.whereismymoney.ui.MainActivity
import br.com.dortetia.whereismymoney.ui.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.firebase.FirebaseServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    private lateinit var server: FirebaseServer

    @After
    fun stop() = server.stop()

    @Test
    fun launcherGoesThroughSplashToTheMainScreen() {
        server = startFirebase()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        screenshot(splash.get(), "1-splash")

        // Peeking does not consume the started intent, so it can be read again on the next line.
        waitFor { shadowOf(splash.get()).peekNextStartedActivity() != null }
        val next = shadowOf(splash.get()).peekNextStartedActivity()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val app = App()
        // The splash has set these values by the time it starts the main screen.
        assertEquals("some-token", app.token)
        assertTrue(app.base64EncodedPublicKey.isNotEmpty())
        assertEquals(listOf("br.com.dortetia.whereismymoney.sku001", "br.com.dortetia.whereismymoney.sku002"), app.validProducts)

        // The main screen is built from the splash's own intent, as a real hand-off would do.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertNotNull(main.findViewById(R.id.main_hamburger))
        screenshot(main, "2-main")
    }
}

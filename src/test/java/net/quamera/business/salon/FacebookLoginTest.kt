/*
 * Checks the oauth.fb bridge message from start to finish: the message starts the SDK's login
 * activity, and FacebookLoginScreen plays that activity's result. A login that grants email posts
 * the token once, and one without email is asked for again. The tests also check what a cancel or
 * an error posts.
 */
package net.quamera.business.salon

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.facebook.login.FacebookLoginScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FacebookLoginTest {

    /** The page asks for a Facebook login; returns the login screen the SDK started. */
    private fun login(page: PageDriver): Intent {
        page.post("oauth.fb")
        return loginScreen(page)
    }

    private fun loginScreen(page: PageDriver): Intent {
        // The login is started for a result, so its screen is read from the started-for-result
        // queue rather than from plain starts.
        val started = shadowOf(page.activity).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, started.intent.component!!.className)
        return started.intent
    }

    /** Facebook's login screen answers. */
    private fun answer(page: PageDriver, screen: Intent, resultCode: Int, data: Intent?) {
        // receiveResult hands the result to the activity as if that screen had finished, and
        // idle(0) runs whatever the app posts in response.
        shadowOf(page.activity).receiveResult(screen, resultCode, data)
        page.idle(0)
    }

    @Test
    fun oauthFbLogsInWithFacebookAndPostsTheToken() {
        val page = PageDriver()
        val screen = login(page)
        answer(page, screen, Activity.RESULT_OK, FacebookLoginScreen.loggedIn(screen, "fb-token-1", "email", "public_profile"))
        assertEquals("""{"token":"fb-token-1"}""", page.answer("oauth.fb").toString())
        // the callback is gone: a later login result reaches nothing
        answer(page, screen, Activity.RESULT_CANCELED, null)
        assertEquals(1, page.answers("oauth.fb").size)
    }

    @Test
    fun loginWithoutEmailIsAskedAgainAndCancelPostsNoToken() {
        val page = PageDriver()
        val screen = login(page)
        // When "email" is missing from the granted permissions, no token is posted and a new login
        // screen starts at once.
        answer(page, screen, Activity.RESULT_OK, FacebookLoginScreen.loggedIn(screen, "fb-token-1", "public_profile"))
        assertTrue(page.answers("oauth.fb").isEmpty())
        // asked again without logging out
        val again = loginScreen(page)
        // The first token stays current, so the second screen re-asks for permissions rather than
        // starting a fresh login.
        assertEquals("fb-token-1", AccessToken.getCurrentAccessToken()!!.token)
        answer(page, again, Activity.RESULT_CANCELED, null)
        // A cancel after the re-ask answers with an empty object.
        assertEquals("{}", page.answer("oauth.fb").toString())
    }

    @Test
    fun aLoginErrorPostsNothing() {
        val page = PageDriver()
        val screen = login(page)
        answer(page, screen, Activity.RESULT_OK, FacebookLoginScreen.failed(screen, "network down"))
        assertTrue(page.answers("oauth.fb").isEmpty())
    }
}

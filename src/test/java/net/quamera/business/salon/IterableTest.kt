/*
 * Checks the Iterable setup that the application registers. auth.login and auth.logout set and
 * clear the Iterable user, push.token answers with the token registered for that user, the in-app
 * handler filters messages by appName, and the URL handler routes links by scheme and host. It
 * also checks that the FCM service leaves Iterable pushes to Iterable and registers a refreshed
 * token for the logged-in user.
 */
package net.quamera.business.salon

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import com.iterable.iterableapi.IterableActionContext
import com.iterable.iterableapi.IterableActionSource
import com.iterable.iterableapi.IterableApi
import com.iterable.iterableapi.IterableInAppHandler.InAppResponse
import com.iterable.iterableapi.IterableInAppMessage
import io.branch.referral.Branch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IterableTest {
    /**
     * This is a getter, so each use reads the instance after PageDriver has started the app.
     */
    private val iterable get() = IterableApi.getInstance()

    /** Iterable hands a link to the handler the app registered. */
    private fun click(link: String, source: IterableActionSource) =
            iterable.config.urlHandler.handleIterableURL(Uri.parse(link), IterableActionContext(source))

    /**
     * A null payload builds a message with no JSON, to check that the handler skips it.
     */
    private fun inApp(payload: String?) = iterable.config.inAppHandler.onNewInApp(IterableInAppMessage(payload?.let { JSONObject(it) }))

    @Test
    fun loginRegistersTheEmailAndItsPushTokenAndLogoutClearsIt() {
        // auth.login without data sets no email.
        val page = PageDriver().post("auth.login")
        assertNull(iterable.email)
        page.post("auth.login", """{"email":"owner@salon.example"}""").post("push.token")
        assertEquals("owner@salon.example", iterable.email)
        // The token posted to the page is the one registered under the logged-in email.
        assertEquals(mapOf("owner@salon.example" to page.answer("push.token").getString("token")), iterable.registeredTokens)
        page.post("auth.logout")
        assertNull(iterable.email)
    }

    @Test
    fun inAppMessagesShowOnlyForThisAppOrAllApps() {
        PageDriver()
        // Only the appName for this app or the one for all apps is shown. Another app's name, a
        // missing name or a missing payload is skipped.
        assertEquals(InAppResponse.SHOW, inApp("""{"appName":"Business"}"""))
        assertEquals(InAppResponse.SHOW, inApp("""{"appName":"QuameraAll"}"""))
        assertEquals(InAppResponse.SKIP, inApp("""{"appName":"Client"}"""))
        assertEquals(InAppResponse.SKIP, inApp("{}"))
        assertEquals(InAppResponse.SKIP, inApp(null))
    }

    @Test
    fun linksGoToThePageToBranchOrToTheWebViewByScheme() {
        val page = PageDriver()
        // A custom-scheme link from a push is handled, and its host is posted to the page as
        // mobile_deeplink.
        assertTrue(click("booksybiz://calendar", IterableActionSource.PUSH))
        page.idle(0)
        assertEquals("""{"mobile_deeplink":"calendar"}""", page.answer("deeplink").toString())

        // A link on the same host as BranchLinkTest's links becomes the activity's intent data.
        assertTrue(click("https://go.salon.example/abc", IterableActionSource.IN_APP))
        assertEquals("https://go.salon.example/abc", page.activity.intent.dataString)
        // Branch opens a new session with the link
        val referringLink = { Branch.getInstance().latestReferringParams.optString("~referring_link") }
        assertEquals("https://go.salon.example/abc", page.waitUntil { referringLink() == "https://go.salon.example/abc" }.let { referringLink() })

        // An https link on another host loads in the WebView.
        assertTrue(click("https://news.example/offer", IterableActionSource.PUSH))
        assertEquals("https://news.example/offer", shadowOf(page.webView).lastLoadedUrl)

        // A plain http link is refused, and so is the custom scheme when it comes from an app
        // link, so the deeplink count stays at one.
        assertFalse(click("http://news.example/offer", IterableActionSource.IN_APP))
        assertFalse(click("booksybiz://calendar", IterableActionSource.APP_LINK))
        assertEquals(1, page.idle(0).answers("deeplink").size)
    }

    @Test
    fun iterablePushesAreLeftToIterableAndANewTokenIsRegisteredForTheUser() {
        val page = PageDriver().post("auth.login", """{"email":"owner@salon.example"}""")
        // The tokens are cleared so that the only entry left after onNewToken comes from the
        // refresh.
        iterable.registeredTokens.clear()
        val service = Robolectric.buildService(FcmMessagingService::class.java).create().get()
        // This message carries the "itbl" key, and the app posts no notification of its own for
        // it.
        service.onMessageReceived(RemoteMessage(mapOf("itbl" to "{}", "alert" to "Offer", "type" to "promo")))
        assertTrue(shadowOf(service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.isEmpty())
        service.onNewToken("refreshed")
        page.idle(0)
        // The refreshed token is registered under the user who logged in earlier through the page.
        assertEquals(setOf("owner@salon.example"), iterable.registeredTokens.keys)
    }
}

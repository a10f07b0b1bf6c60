/*
 * Checks push handling end to end: receive runs a freshly created messaging service on a
 * RemoteMessage built from the given pairs and returns the notifications then on display. Tests
 * follow a notification's content intent into a new page to see when push.open is posted, and
 * check that push.token answers with a stable token.
 */
package net.quamera.business.salon

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {

    /** Firebase delivers a push to the app's messaging service. */
    private fun receive(vararg data: Pair<String, String>): List<Notification> {
        Robolectric.buildService(FcmMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(mapOf(*data)))
        val notifications = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Lists all notifications posted in this test, not just this message's, so single() in the
        // last test relies on the two pushes before it posting nothing.
        return shadowOf(notifications).allNotifications
    }

    @Test
    fun pushTokenPostsThisInstallsTokenTheSameEachTime() {
        val page = PageDriver().post("push.token").post("push.token")
        val (first, second) = page.answers("push.token").map { it.toString() }
        // The token has sixteen or more word characters, and the second post must give the same
        // token, not a new one.
        assertTrue(first.matches(Regex("""\{"token":"\w{16,}"}""")))
        assertEquals(first, second)
    }

    @Test
    fun aServerPushShowsANotificationThatOpensTheAppWhichPostsPushOpenOnceThePageIsReady() {
        val notification = receive("alert" to "New booking", "type" to "booking", "args" to """["42","today"]""").single()
        assertEquals(FcmMessagingService.NOTIFICATION_CHANNEL_ID, notification.channelId)
        assertEquals("New booking", shadowOf(notification).contentTitle)
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(WebViewActivity::class.java.name, opened.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, opened.flags)

        val page = PageDriver(opened)
        // push.open waits for the page's core.ehlo, and the args JSON array string arrives as a
        // real array.
        assertTrue(page.answers("push.open").isEmpty())
        page.post("core.ehlo")
        assertEquals("""{"type":"booking","args":["42","today"]}""", page.answer("push.open").toString())
    }

    @Test
    fun anAppNotOpenedFromAPushPostsNoPushOpen() {
        assertTrue(PageDriver().post("core.ehlo").answers("push.open").isEmpty())
    }

    @Test
    fun aPushWithoutAlertOrTypeShowsNothingAndBadArgsAreLeftOut() {
        assertTrue(receive("type" to "booking").isEmpty())
        assertTrue(receive("alert" to "New booking").isEmpty())
        val opened = shadowOf(receive("alert" to "New booking", "type" to "booking", "args" to "not json").single().contentIntent).savedIntent
        // Args that are not a JSON array still give the extra, as an empty list rather than a
        // missing one.
        assertEquals(emptyList<String>(), opened.getStringArrayListExtra(WebViewActivity.NOTIFICATION_ARGS_EXTRAS))
    }
}

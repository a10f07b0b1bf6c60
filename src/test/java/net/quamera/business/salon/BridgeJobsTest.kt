/*
 * Sends each bridge message the page can post and checks both its effect on the device and the
 * answer posted back. The messages cover cache clearing, the contacts list and its permission
 * flow, the app settings screen, base64 downloads into Downloads, text and image sharing through
 * the chooser, and resume notices. Each test starts the app fresh through PageDriver and reads
 * answers from the scripts the app evaluated.
 */
package net.quamera.business.salon

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.Settings
import android.util.Base64
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BridgeJobsTest {

    @Test
    fun clearWebViewCacheClearsReloadsAndShowsAToast() {
        val page = PageDriver().post("core.clearWebViewCache")
        assertTrue(shadowOf(page.webView).wasClearCacheCalled())
        // Clearing is followed by exactly one reload, so the page loads again without its cached
        // files.
        assertEquals(1, shadowOf(page.webView).reloadInvocations)
        assertEquals("WebView cache cleared", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun contactsListAsksForContactsAndPostsThePhoneBookSortedByName() {
        // PhoneBook's rows are reached statically and outlive a test, so they are emptied first.
        PhoneBook.rows.clear()
        // Contact 1 has two phones, an email and a structured name. The expected answer keeps only
        // the first phone and its photo, and builds the name from the given and family names.
        PhoneBook.add("1", "Jan K.", Phone.CONTENT_ITEM_TYPE, "600 100 200", Phone.PHOTO_THUMBNAIL_URI to "content://photos/1")
        PhoneBook.add("1", "Jan K.", Phone.CONTENT_ITEM_TYPE, "700 100 200")
        PhoneBook.add("1", "Jan K.", Email.CONTENT_ITEM_TYPE, "jan@salon.example")
        PhoneBook.add("1", "Jan K.", StructuredName.CONTENT_ITEM_TYPE, "Jan K.", StructuredName.GIVEN_NAME to "Jan", StructuredName.FAMILY_NAME to "Kowalski")
        // Voicemail has only a phone and is absent from the expected list, while Bob, who has only
        // an email, is kept.
        PhoneBook.add("2", "Voicemail", Phone.CONTENT_ITEM_TYPE, "*100#")
        PhoneBook.add("3", "Bob", Email.CONTENT_ITEM_TYPE, "bob@salon.example")
        Robolectric.setupContentProvider(PhoneBook::class.java, "com.android.contacts")

        val page = PageDriver().post("contacts.list").answerPermissions(granted = true)
        val answer = page.waitFor("contacts.list")
        // Each contact is [name, phone, email, photo], with null for any missing part, sorted by
        // name so that "Bob" comes before "Jan Kowalski".
        assertEquals(JSONArray("""[["Bob",null,"bob@salon.example",null],["Jan Kowalski","600 100 200","jan@salon.example","content://photos/1"]]""").toString(),
                answer.getJSONArray("contacts").toString())
        assertTrue(answer.getBoolean("accessGranted"))
        assertFalse(answer.getBoolean("accessDeniedPermanently"))
    }

    @Test
    fun contactsListDeclinedPostsNoContactsAndTellsAPermanentDenial() {
        // The first decline comes while Android would still show a rationale, and the second when
        // it would not, so only the second is reported as permanent.
        val page = PageDriver().post("contacts.list").answerPermissions(granted = false, rationale = true)
                .post("contacts.list").answerPermissions(granted = false, rationale = false)
        val (declined, permanently) = page.answers("contacts.list").map { it.toString() }
        assertEquals("""{"contacts":[],"accessGranted":false,"accessDeniedPermanently":false}""", declined)
        assertEquals("""{"contacts":[],"accessGranted":false,"accessDeniedPermanently":true}""", permanently)
    }

    @Test
    fun contactsSettingsPermissionsOpensTheAppsSettings() {
        val page = PageDriver().post("contacts.settings.permissions")
        val settings = shadowOf(page.activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent points at this app's own package through a package: URI.
        assertEquals("package:net.quamera.business.salon", settings.dataString)
    }

    @Test
    fun downloadSavesTheContentInDownloadsAndNotifiesButRefusesAPathOutsideIt() {
        // NO_WRAP keeps the base64 text on one line, since a line break would split the JSON
        // string it is placed in.
        val content = Base64.encodeToString("invoice 42".toByteArray(), Base64.NO_WRAP)
        val page = PageDriver().post("download", """{"filename":"invoice.pdf","mime":"application/pdf","content":"$content"}""")
                .answerPermissions(granted = true)
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        assertEquals("invoice 42", File(downloads, "invoice.pdf").readText())
        val notifications = shadowOf(page.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val notification = notifications.allNotifications.single()
        assertEquals(WebViewActivity.NOTIFICATION_CHANNEL_ID, notification.channelId)
        assertEquals("Download completed", shadowOf(notification).contentTitle)
        assertEquals("invoice.pdf", shadowOf(notification).contentText)

        // A "../" name would resolve to the parent of Downloads. No file may appear there, and no
        // second notification is posted.
        page.post("download", """{"filename":"../escape.pdf","mime":"application/pdf","content":"$content"}""")
        assertFalse(File(downloads.parentFile, "escape.pdf").exists())
        assertEquals(1, notifications.allNotifications.size)
    }

    @Test
    fun shareOpensTheChooserAndTellsWhetherAnAppWasPicked() {
        val page = PageDriver().post("share", """{"text":"Visit us","subject":"Salon"}""")
        val chooser = shadowOf(page.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Visit us", shared.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Salon", shared.getStringExtra(Intent.EXTRA_SUBJECT))
        // pick makes the chooser report a chosen app, so the following resume answers with shared
        // true. The second share gets no pick, so its resume answers false.
        pick(page, chooser)
        page.resume()

        page.post("share", """{"text":"Visit us"}""").resume()
        // Answers arrive only on resume, one per share, in the order the shares were made.
        assertEquals(listOf("""{"shared":true}""", """{"shared":false}"""), page.answers("share").map { it.toString() })
    }

    @Test
    fun digitalFlyersShareLoadsTheImageAndSharesItWithTheText() {
        val image = File.createTempFile("flyer", ".png")
        // An 8 by 8 PNG is enough for the app to load a real image and share it.
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val page = PageDriver().post("digitalFlyers.share", """{"image_url":"${Uri.fromFile(image)}","text":"New flyer"}""")
        // The image is loaded off the main thread, so the chooser appears only after a real-time
        // wait.
        page.waitUntil { shadowOf(page.activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(page.activity).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("New flyer", shared.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("image/*", shared.type)
        // The stream is a content URI from the app's FileProvider, not the file URI the page
        // posted.
        assertEquals("net.quamera.business.salon.provider", shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        pick(page, chooser)
        page.resume()
        assertEquals("""{"shared":true}""", page.answer("digitalFlyers.share").toString())

        // an image that can't be loaded is no share
        page.post("digitalFlyers.share", """{"image_url":"${Uri.fromFile(File(image.parent, "missing.png"))}"}""")
        // No chooser opens for an image that cannot be loaded, and the false answer arrives before
        // any return to the app.
        page.waitUntil { page.answers("digitalFlyers.share").size == 2 }.resume()
        assertEquals(listOf("""{"shared":true}""", """{"shared":false}"""), page.answers("digitalFlyers.share").map { it.toString() })
    }

    @Test
    fun resumeIsPostedOnEveryReturnToTheApp() {
        // Two returns produce two resume posts, with nothing merging them.
        val page = PageDriver().resume().resume()
        assertEquals(2, page.answers("resume").size)
    }

    /** The user picks an app in the chooser, which reports it to the app's chooser receiver. */
    private fun pick(page: PageDriver, chooser: Intent) {
        // The chooser carries an IntentSender for its result, and sending EXTRA_CHOSEN_COMPONENT
        // through it is how a chooser reports a pick.
        val sender = chooser.getParcelableExtra<IntentSender>(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER)!!
        sender.sendIntent(page.activity, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.mail", "com.mail.Compose")), null, null)
        // idle(0) delivers the broadcast to the app's receiver on the main looper before the page
        // is resumed.
        page.idle(0)
    }
}

/*
 * Tests what the WebView activity does beyond the bridge: the obsolete-edition redirect, URL
 * overriding for store, dial and mail links, new windows, back navigation, file upload with camera
 * capture, geolocation and capture permission prompts, and downloads. Each test drives the clients
 * the activity set on the shadow WebView and reads the activities it starts from Robolectric's
 * shadows. page.answerPermissions settles the runtime permission request that the step before
 * raised.
 */
package net.quamera.business.salon

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.MediaStore
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/** The app under the package name of its obsolete edition. */
class ObsoleteEditionActivity : WebViewActivity() {
    /**
     * Only the package name changes, and that is enough to make the WebView activity take its
     * obsolete path.
     */
    override fun getPackageName() = QuameraApplication.OBSOLETE_PACKAGE_NAME
}

@RunWith(RobolectricTestRunner::class)
class WebViewJobsTest {

    @Test
    fun obsoleteAppOpensOverTheWebViewLinksToTheNewAppAndItsResultClosesTheWebView() {
        val webView = Robolectric.buildActivity(ObsoleteEditionActivity::class.java).setup().get()
        // The obsolete screen is started for a result, so its outcome can reach the WebView
        // activity.
        val started = shadowOf(webView).nextStartedActivityForResult
        assertEquals(ObsoleteAppActivity::class.java.name, started.intent.component!!.className)
        assertEquals(NavigationUtils.OBSOLETE_APP_REQUEST, started.requestCode)

        val obsolete = Robolectric.buildActivity(ObsoleteAppActivity::class.java, started.intent).setup().get()
        assertTrue(obsolete.findViewById<TextView>(R.id.description)!!.text.toString().startsWith("This app is no longer updated."))
        obsolete.findViewById<TextView>(R.id.getApp)!!.performClick()
        assertEquals("market://details?id=net.quamera.business.salon", shadowOf(obsolete).nextStartedActivity.dataString)

        // no store app: the store's web page, in the browser
        shadowOf(obsolete.application).checkActivities(true)
        shadowOf(obsolete.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.quamera.business.salon")),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        obsolete.findViewById<TextView>(R.id.getApp)!!.performClick()
        assertEquals("https://play.google.com/store/apps/details?id=net.quamera.business.salon", shadowOf(obsolete).nextStartedActivity.dataString)

        shadowOf(webView).receiveResult(started.intent, Activity.RESULT_OK, null)
        // An OK result from the obsolete screen closes the WebView activity behind it.
        assertTrue(webView.isFinishing)
    }

    @Test
    fun linksOpenTheirAppsNewWindowsTheBrowserAndBackWalksTheHistory() {
        val page = PageDriver()
        val client = shadowOf(page.webView).webViewClient
        val started = { shadowOf(page.activity).nextStartedActivity }

        // True means the WebView does not load the link itself; the app opens it in another app
        // instead.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "market://details?id=com.example"))
        assertEquals("market://details?id=com.example", started().dataString)
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "tel:+48600100200"))
        assertEquals(Intent.ACTION_DIAL, started().action)
        // Comma-separated recipients become the email array, and cc and bcc become arrays. The
        // subject is percent-decoded, so Hi%20there reads Hi there, and the body becomes the text
        // extra.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "mailto:a@x.com,b@x.com?cc=c@x.com&bcc=d@x.com&subject=Hi%20there&body=Yo"))
        started().run {
            assertEquals(Intent.ACTION_SENDTO, action)
            assertArrayEquals(arrayOf("a@x.com", "b@x.com"), getStringArrayExtra(Intent.EXTRA_EMAIL))
            assertArrayEquals(arrayOf("c@x.com"), getStringArrayExtra(Intent.EXTRA_CC))
            assertArrayEquals(arrayOf("d@x.com"), getStringArrayExtra(Intent.EXTRA_BCC))
            assertEquals("Hi there", getStringExtra(Intent.EXTRA_SUBJECT))
            assertEquals("Yo", getStringExtra(Intent.EXTRA_TEXT))
        }
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "mailto:a@x.com"))
        assertArrayEquals(arrayOf("a@x.com"), started().getStringArrayExtra(Intent.EXTRA_EMAIL))
        // The app's own site is not overridden and stays in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, "https://salon-app.example/pro/other.html"))

        shadowOf(page.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://news.example/a"))
        // No resultMsg is passed, so the link comes from the hit test result set above and opens
        // outside the WebView.
        shadowOf(page.webView).webChromeClient.onCreateWindow(page.webView, false, true, null)
        assertEquals("https://news.example/a", started().dataString)

        shadowOf(page.webView).setCanGoBack(true)
        page.activity.onBackPressed()
        // Back goes back in the WebView's history while it can, and only after that does it finish
        // the activity.
        assertEquals(1, shadowOf(page.webView).goBackInvocations)
        shadowOf(page.webView).setCanGoBack(false)
        page.activity.onBackPressed()
        assertTrue(page.activity.isFinishing)
    }

    @Test
    fun fileUploadAsksForTheCameraThenOffersThePickerWithCaptureAndGivesThePhotoBack() {
        val page = PageDriver()
        var picked: Array<Uri>? = null
        // a file input with no accept attribute
        val anyFile = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        shadowOf(page.webView).webChromeClient.onShowFileChooser(page.webView, ValueCallback { picked = it }, anyFile)
        // The chooser is read only after the camera permission request is answered with a grant.
        page.answerPermissions(granted = true)

        val chooser = shadowOf(page.activity).nextStartedActivityForResult
        assertEquals(NavigationUtils.FILE_CHOOSER_REQUEST, chooser.requestCode)
        assertEquals("image/*", chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        val capture = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val photo = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The capture intent's output is a content URI under the app's own provider authority.
        assertEquals("net.quamera.business.salon.provider", photo.authority)

        // A picker that returns OK with no data counts as a taken photo, so the callback gets the
        // capture URI.
        shadowOf(page.activity).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        assertArrayEquals(arrayOf(photo), picked)

        val file = Uri.parse("content://media/external/files/7")
        // With null params the picker still opens, and a picked document comes back as its data
        // URI.
        shadowOf(page.webView).webChromeClient.onShowFileChooser(page.webView, ValueCallback { picked = it }, null)
        shadowOf(page.activity).receiveResult(shadowOf(page.activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(file))
        assertArrayEquals(arrayOf(file), picked)

        // cancelled: no photo was taken
        shadowOf(page.webView).webChromeClient.onShowFileChooser(page.webView, ValueCallback { picked = it }, null)
        shadowOf(page.activity).receiveResult(shadowOf(page.activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // The callback is still called, but with null rather than the earlier URI.
        assertNull(picked)
    }

    @Test
    fun geolocationPromptAnswersThePageWithTheLocationPermissionAndCaptureIsForTheAppsOwnSite() {
        val page = PageDriver()
        val answers = mutableListOf<Pair<String, Boolean>>()
        val prompt = GeolocationPermissions.Callback { origin, allow, _ -> answers += origin to allow }
        shadowOf(page.webView).webChromeClient.onGeolocationPermissionsShowPrompt("https://salon-app.example", prompt)
        // Denied with a rationale shown, the prompt answers false for the origin, and a later
        // grant answers true.
        page.answerPermissions(granted = false, rationale = true)
        shadowOf(page.webView).webChromeClient.onGeolocationPermissionsShowPrompt("https://salon-app.example", prompt)
        page.answerPermissions(granted = true)
        assertEquals(listOf("https://salon-app.example" to false, "https://salon-app.example" to true), answers)

        val granted = mutableListOf<String>()
        listOf("https://salon-app.example", "https://other.example").forEach { origin ->
            shadowOf(page.webView).webChromeClient.onPermissionRequest(object : PermissionRequest() {
                override fun getOrigin() = Uri.parse(origin)
                override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
                override fun grant(resources: Array<String>) { granted += "$origin ${resources.toList()}" }
                override fun deny() { granted += "$origin denied" }
            })
        }
        // Camera capture is granted to the app's own origin, and another origin is denied.
        assertEquals(listOf("https://salon-app.example [${PermissionRequest.RESOURCE_VIDEO_CAPTURE}]", "https://other.example denied"), granted)
    }

    @Test
    fun webDownloadAsksForStorageAndHandsTheFileToDownloadManager() {
        val page = PageDriver()
        shadowOf(page.webView).downloadListener.onDownloadStart("https://salon-app.example/files/invoice.pdf", "agent",
                "attachment; filename=\"invoice.pdf\"", "application/pdf", 100)
        // The download is enqueued once the storage permission is granted.
        page.answerPermissions(granted = true)
        val downloads = shadowOf(page.activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        // The request id is not known, so the test takes the first id from 0 to 100 that has a
        // request.
        val request = shadowOf((0L..100L).firstNotNullOf { downloads.getRequest(it) })
        assertEquals("https://salon-app.example/files/invoice.pdf", request.uri.toString())
        // The file is named invoice.pdf, as both the URL and the disposition give, and it is saved
        // under the Download folder.
        assertTrue(request.destination.toString().endsWith("Download/invoice.pdf"))
    }
}

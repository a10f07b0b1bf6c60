/*
 * Checks how the Branch link that opened the app reaches the page. Referral codes and mobile
 * deeplinks are posted only after the page has sent core.ehlo, while web-only links load their
 * Android URL in the WebView instead. Each test starts the app fresh through PageDriver and waits
 * for Branch's session data before it posts anything.
 */
package net.quamera.business.salon

import android.content.Intent
import android.net.Uri
import com.iterable.iterableapi.IterableActionContext
import com.iterable.iterableapi.IterableActionSource
import com.iterable.iterableapi.IterableApi
import io.branch.referral.Branch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BranchLinkTest {

    /** A link opens the app; returns once Branch's session has its data. */
    private fun open(link: String?) = PageDriver(link?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }).waitUntil { Branch.getInstance().latestReferringParams.has("+clicked_branch_link") }

    /**
     * Prefixes each answer's data with its message name, for example "referral.code {...}", so one
     * list check covers both which names were posted and in what order.
     */
    private fun PageDriver.answered(vararg names: String) = names.flatMap { name -> answers(name).map { "$name $it" } }

    @Test
    fun aReferralLinkPostsItsCodeOnceAfterThePageIsReady() {
        val page = open("https://go.salon.example/invite?referral_code=R1")
        // Branch's data is already in at this point, yet nothing is posted before core.ehlo.
        assertTrue(page.answers("referral.code").isEmpty())
        // The second core.ehlo must not repeat the referral, so the list below holds exactly one
        // entry.
        page.post("core.ehlo").post("core.ehlo")
        assertEquals(listOf("""referral.code {"referral_code":"R1"}"""), page.answered("referral.code"))
    }

    @Test
    fun aMobileDeeplinkIsPostedOnceThePageIsReady() {
        val page = open("https://go.salon.example/d?mobile_deeplink=%2Fbookings%2F7&referral_code=").post("core.ehlo")
        // The empty referral_code posts no referral.code, only the deeplink. The slashes arrive
        // escaped because org.json writes "/" as "\/".
        assertEquals(listOf("""deeplink {"mobile_deeplink":"\/bookings\/7"}"""), page.answered("deeplink", "referral.code"))
    }

    @Test
    fun aWebOnlyLinkLoadsItsAndroidUrlInTheWebViewAndPostsNothing() {
        val page = open("https://go.salon.example/w?%24web_only=true&%24android_url=https%3A%2F%2Fsalon-app.example%2Fpromo&referral_code=R3")
                .post("core.ehlo")
        assertEquals("https://salon-app.example/promo", shadowOf(page.webView).lastLoadedUrl)
        assertEquals(emptyList<String>(), page.answered("deeplink", "referral.code"))

        val withoutUrl = open("https://go.salon.example/w?%24web_only=true&referral_code=R3").post("core.ehlo")
        // With no $android_url, the WebView keeps its start page.
        assertTrue(shadowOf(withoutUrl.webView).lastLoadedUrl.startsWith("https://salon-app.example/pro/start.html"))
        assertEquals(emptyList<String>(), withoutUrl.answered("deeplink", "referral.code"))

        // a page of another site gets no place in the WebView and its bridge
        val otherSite = open("https://go.salon.example/w?%24web_only=true&%24android_url=https%3A%2F%2Fother.example%2Fpage").post("core.ehlo")
        // The start page stays because the given URL points to another host.
        assertTrue(shadowOf(otherSite.webView).lastLoadedUrl.startsWith("https://salon-app.example/pro/start.html"))
    }

    @Test
    fun aBranchLinkFromIterableReopensTheSessionAndItsCodeIsPostedAtOnceToAReadyPage() {
        // The page is ready before the link arrives, so the code must be posted at once, without
        // another core.ehlo.
        val page = open(null).post("core.ehlo")
        IterableApi.getInstance().config.urlHandler.handleIterableURL(Uri.parse("https://go.salon.example/r?referral_code=R4"),
                IterableActionContext(IterableActionSource.PUSH))
        // The reopened session delivers its data on another thread, so the test waits in real
        // time.
        assertEquals("""{"referral_code":"R4"}""", page.waitFor("referral.code").toString())
    }

    @Test
    fun noLinkPostsNothing() {
        assertEquals(emptyList<String>(), open(null).post("core.ehlo").answered("deeplink", "referral.code"))
    }
}

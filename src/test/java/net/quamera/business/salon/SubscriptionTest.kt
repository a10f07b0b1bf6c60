/*
 * Tests subscription messages against a StoreBillingService. page starts the app and binds the
 * store's bind intent to a store selling b at $1.99 and c at $9.99, or makes that bind fail. buy
 * posts a purchase, sends the intent sender the app requested, feeds the started purchase screen's
 * result back and idles, then returns the purchase intent for checks. Tests cover plan filtering,
 * the skus replaced on a change of plan, receipts and outcomes that are not paid.
 */
package net.quamera.business.salon

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.util.Base64
import com.android.vending.billing.StoreBillingService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    /**
     * Set anew by each page call, so after a second call it holds the newer page's store.
     */
    private lateinit var store: StoreBillingService

    /** Starts the app with the Play Store's billing service on the device, selling b and c. */
    private fun page(bound: Boolean = true): PageDriver {
        val page = PageDriver()
        store = StoreBillingService(page.activity)
        store.addSubscription("b", "$1.99")
        store.addSubscription("c", "$9.99")
        val app = shadowOf(page.activity.application)
        if (bound) {
            app.setComponentNameAndServiceForBindServiceForIntent(Intent(StoreBillingService.BIND_ACTION).setPackage(StoreBillingService.STORE_PACKAGE),
                    ComponentName(StoreBillingService.STORE_PACKAGE, StoreBillingService::class.java.name), store)
        } else {
            // Binding then fails, and plans answers {} with no plans key.
            app.declareActionUnbindable(StoreBillingService.BIND_ACTION)
        }
        return page
    }

    /** The page buys [id]; the store's purchase screen opens and answers with [result], or the store's own answer. */
    private fun buy(page: PageDriver, id: String, result: ((Intent) -> Intent?)? = null): Intent {
        page.post("subscription.buy.android", """{"google_id":"$id","nonce":"n-1"}""").idle(0)
        val request = shadowOf(page.activity).lastIntentSenderRequest
        assertEquals(1001, request.requestCode)
        request.send()
        val purchase = shadowOf(page.activity).nextStartedActivity
        val data = if (result == null) store.purchaseResult(purchase) else result(purchase)
        // No data counts as a cancel; otherwise StoreBillingService.purchaseResultCode derives the
        // result code from the data.
        page.activity.onActivityResult(request.requestCode, if (data == null) Activity.RESULT_CANCELED else StoreBillingService.purchaseResultCode(data), data)
        page.idle(0)
        return purchase
    }

    @Test
    fun plansPostsTheStoresPlansThatTheApiAlsoLists() {
        val page = page().post("subscription.plans", """{"api_plans":["a","b"]}""").post("subscription.plans", "{}")
        // Only ids that are both in the store and in api_plans are listed: a and b against b and c
        // leave b, and no api_plans leaves an empty list.
        assertEquals(listOf("""{"plans":[{"id":"b","price":"$1.99"}]}""", """{"plans":[]}"""), page.idle(0).answers("subscription.plans").map { it.toString() })
        // Two connections were unbound, one for each plans request here.
        assertEquals(2, shadowOf(page.activity.application).unboundServiceConnections.size)
        assertEquals("{}", page(bound = false).post("subscription.plans", """{"api_plans":["b"]}""").idle(0).answer("subscription.plans").toString())
    }

    @Test
    fun buyStartsTheStorePurchaseAndAnUnpaidOneGivesNoParams() {
        val page = page()
        val purchase = buy(page, "b")
        assertEquals("b", purchase.getStringExtra("ITEM_ID"))
        assertEquals("n-1", purchase.getStringExtra("DEVELOPER_PAYLOAD"))
        // The store's default result for an unpaid item gives no subscription params.
        assertEquals("{}", page.answer("subscription.buy.android").toString())

        val started = shadowOf(page.activity).lastIntentSenderRequest
        page.post("subscription.buy.android", """{"google_id":"b"}""")
        assertEquals(listOf("{}", "{}"), page.answers("subscription.buy.android").map { it.toString() })
        // This post, without a nonce and with no idle, gets {} and starts no new purchase request.
        assertSame(started, shadowOf(page.activity).lastIntentSenderRequest)
    }

    @Test
    fun aPaidPurchaseReplacesTheOwnedSubscriptionAndPostsItsParams() {
        val page = page()
        store.recordPaidPurchase("b")
        // Nothing is owned yet, so no sku is replaced.
        assertNull(buy(page, "b").getSerializableExtra("skusToReplace"))
        val owned = page.post("subscription.owned.android").idle(0).answer("subscription.owned.android").getJSONArray("owned_subscriptions").getJSONObject(0)
        // The receipt is the purchase JSON in Base64, and its productId names the sku.
        assertEquals("b", JSONObject(String(Base64.decode(owned.getString("receipt"), Base64.DEFAULT))).getString("productId"))

        store.recordPaidPurchase("c")
        val purchase = buy(page, "c")
        // While b is owned, buying c asks the store to replace b.
        assertEquals(listOf("b"), purchase.getSerializableExtra("skusToReplace"))
        val params = (page.answers("subscription.buy.android").last() as JSONObject).getJSONObject("subscription_params")
        assertEquals("c", JSONObject(String(Base64.decode(params.getString("receipt"), Base64.DEFAULT))).getString("productId"))
        assertTrue(params.getString("signature").isNotEmpty())
    }

    @Test
    fun ownedIsEmptyWhileUnpaid() {
        assertEquals("""{"owned_subscriptions":[]}""", page().post("subscription.owned.android").idle(0).answer("subscription.owned.android").toString())
    }

    @Test
    fun buyResultCodesOtherThanOkGiveNoParams() {
        val page = page()
        buy(page, "b") { Intent().putExtra("RESPONSE_CODE", 7) }
        buy(page, "b") { null }
        buy(page, "b") { Intent().putExtra("RESPONSE_CODE", 6) }
        // Response codes 7 and 6 and a cancel each answer {}.
        assertEquals(listOf("{}", "{}", "{}"), page.answers("subscription.buy.android").map { it.toString() })
    }
}

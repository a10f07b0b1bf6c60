/*
 * Drives the Point of Sale bridge messages. installPointOfSale registers the package with the
 * shadow package manager. charge posts a transaction, takes the activity it started for a result,
 * feeds a result back under that request's code and idles so the page's answer is posted. Tests
 * check the charge intent's extras, which results are answered and how, and what happens when the
 * app is missing or the currency is unknown.
 */
package net.quamera.business.salon

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import com.squareup.sdk.pos.PosSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SquareTest {

    /** The Point of Sale app is installed on the device. */
    private fun installPointOfSale(page: PageDriver) =
            shadowOf(page.activity.packageManager).installPackage(PackageInfo().apply { packageName = PosSdk.POINT_OF_SALE_PACKAGE })

    /** The page asks for a charge, and Point of Sale answers [resultCode] with [data]. */
    private fun charge(page: PageDriver, resultCode: Int, data: Intent?): Intent {
        page.post("square.transaction", """{"square_total":1500,"currency_code":"USD"}""")
        val charge = shadowOf(page.activity).nextStartedActivityForResult
        shadowOf(page.activity).receiveResult(charge.intent, resultCode, data)
        // Runs the work that the result posted, so the answer is in place when the caller reads
        // it.
        page.idle(0)
        return charge.intent
    }

    @Test
    fun appInstalledTellsWhetherPointOfSaleIsOnTheDevice() {
        val page = PageDriver().post("square.appInstalled")
        installPointOfSale(page)
        page.post("square.appInstalled")
        // The check runs on each post: the first, made before the install, answers false.
        assertEquals(listOf("""{"app_installed":false}""", """{"app_installed":true}"""), page.answers("square.appInstalled").map { it.toString() })
    }

    @Test
    fun getAppOpensPointOfSalesStoreListing() {
        val page = PageDriver().post("square.getApp")
        assertEquals("market://details?id=${PosSdk.POINT_OF_SALE_PACKAGE}", shadowOf(page.activity.application).nextStartedActivity.dataString)
    }

    @Test
    fun transactionChargesInPointOfSaleAndPostsItsOutcome() {
        val page = PageDriver()
        installPointOfSale(page)
        val charge = charge(page, Activity.RESULT_OK, Intent().putExtra(PosSdk.RESULT_CLIENT_TRANSACTION_ID, "tx-7"))
        assertEquals(PosSdk.ACTION_CHARGE, charge.action)
        assertEquals(PosSdk.POINT_OF_SALE_PACKAGE, charge.`package`)
        // square_total passes through unchanged as the integer amount extra.
        assertEquals(1500, charge.getIntExtra(PosSdk.EXTRA_TOTAL_AMOUNT, 0))
        assertEquals("USD", charge.getStringExtra(PosSdk.EXTRA_CURRENCY_CODE))
        assertEquals("""{"status":"success","square_transaction_id":"tx-7"}""", page.answers("square.transaction").single().toString())
    }

    @Test
    fun transactionResultRules() {
        val page = PageDriver()
        installPointOfSale(page)
        page.post("square.transaction", """{"square_total":1500,"currency_code":"USD"}""")
        assertEquals(PosSdk.ACTION_CHARGE, shadowOf(page.activity).nextStartedActivityForResult.intent.action)
        // Request code 1 gets no answer at all, while code 2 below is read as a Point of Sale
        // result.
        page.activity.onActivityResult(1, Activity.RESULT_OK, Intent())
        assertTrue(page.idle(0).answers("square.transaction").isEmpty())
        // No idle follows here; the idle inside charge flushes this answer too, so it comes first
        // in the list.
        page.activity.onActivityResult(2, Activity.RESULT_CANCELED, Intent().putExtra(PosSdk.RESULT_ERROR_DESCRIPTION, "Card declined"))
        charge(page, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("""{"status":"failed","error_description":"Card declined"}""", """{"status":"failed"}"""),
                page.answers("square.transaction").map { it.toString() })
    }

    @Test
    fun transactionPostsNothingWithoutPointOfSaleAndFailsAnUnknownCurrency() {
        // Without the package installed, the message gets no answer at all.
        val page = PageDriver().post("square.transaction", """{"square_total":1500,"currency_code":"USD"}""")
        assertTrue(page.answers("square.transaction").isEmpty())
        installPointOfSale(page)
        page.post("square.transaction", """{"square_total":1500,"currency_code":"XYZ"}""")
        // Null means neither post started an activity, so the unknown currency fails before any
        // charge intent.
        assertNull(shadowOf(page.activity).nextStartedActivityForResult)
        assertEquals("""{"status":"failed"}""", page.answers("square.transaction").single().toString())
    }
}

/*
 * Wraps the IInAppBillingService AIDL interface for subscription items ("subs") and turns its
 * Bundle replies into Pairs of a response code and plain lists. Each call catches and prints
 * exceptions instead of throwing. A missing response code becomes RESULT_CANCELLED and missing
 * data becomes an empty list, so callers never receive null. Purchases start by launching the
 * service's PendingIntent through the activity, so the outcome arrives at the activity under the
 * given request code.
 */
package net.quamera.business.salon.utils.subscription

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import com.android.vending.billing.IInAppBillingService
import java.io.Serializable

class RealInAppBillingInterface(
    private val activity: Activity,
    private val service: IInAppBillingService
) : GoogleSubscriptionHelper.InAppBillingServiceInterface {

    /**
     * Each purchase data string is paired with its signature by position.
     */
    override fun getPurchases(): Pair<Int, List<Pair<String, String>>> {
        var responseCode: Int? = null
        val items = try {
            service.getPurchases(3, activity.packageName, "subs", null).let { ownedItems ->
                responseCode = ownedItems.getInt("RESPONSE_CODE")
                var receiptList: ArrayList<String>? = null
                // The inner try keeps the response code already read even if reading the lists
                // fails.
                val signatureList = try {
                    receiptList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST")
                    ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST")
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                // join receipts with signatures
                receiptList?.zip(signatureList ?: emptyList())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return Pair<Int, List<Pair<String, String>>>(
            responseCode ?: RESULT_CANCELLED,
            items ?: emptyList()
        )
    }

    override fun getSkuDetails(availableSkus: List<String>): Pair<Int, List<String>> {
        var responseCode: Int? = null
        // responseCode is set only when the service returns a Bundle; a missing DETAILS_LIST
        // becomes an empty list.
        val skuDetails = try {
            service.getSkuDetails(
                3,
                activity.packageName,
                "subs",
                Bundle().apply {
                    putStringArrayList("ITEM_ID_LIST", ArrayList(availableSkus))
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }?.let { details ->
            responseCode = details.getInt("RESPONSE_CODE")
            details.getStringArrayList("DETAILS_LIST")
        }
        return Pair<Int, List<String>>(responseCode ?: RESULT_CANCELLED, skuDetails ?: emptyList())
    }

    /**
     * Uses API version 6 so that skusToReplace and proration can be passed for a plan change.
     * Returns true once the intent sender has been started, and false if any step throws,
     * including a cast failure when skusToReplace is not Serializable.
     */
    override fun getBuyIntentAndStart(
        requestCode: Int,
        skuToBuy: String,
        skusToReplace: List<String>?,
        nonce: String
    ): Boolean {
        try {
            val bundle = Bundle()
            bundle.putSerializable("skusToReplace", skusToReplace as Serializable?)
            bundle.putBoolean("replaceSkusProration", true)
            val buyIntentBundle = service.getBuyIntentExtraParams(
                6,
                activity.packageName,
                skuToBuy,
                "subs",
                nonce,
                bundle
            )
            val pendingIntent = buyIntentBundle.getParcelable<PendingIntent>("BUY_INTENT")
            activity.startIntentSenderForResult(
                pendingIntent?.intentSender,
                requestCode,
                Intent(),
                0,
                0,
                0
            )
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    companion object {
        /**
         * Reported when no response code could be read.
         */
        private const val RESULT_CANCELLED = -1
    }
}

/*
 * Wraps an in-app billing service for subscription queries and purchases, calling back with
 * results asynchronously. Each public method reaches the service through getService, which only
 * calls on when ActivityInterface reports a connected service and otherwise takes the error path.
 * Every outcome, success or failure, goes through call, which delivers a result (null on failure)
 * on the UI thread by default and then unbinds the service. A purchase first reads owned
 * subscriptions to pick the SKU to replace, starts the buy flow, and then waits for the activity
 * result through the handler it registers with the setter function.
 */
package net.quamera.business.salon.utils.subscription

import android.app.Activity
import android.content.Intent
import android.util.Base64
import androidx.core.util.Consumer
import com.google.gson.Gson
import net.quamera.business.salon.utils.subscription.data.GoogleSubscriptionParams
import net.quamera.business.salon.utils.subscription.data.GoogleSubscriptionPlan
import net.quamera.business.salon.utils.subscription.data.SubscriptionIdHelperObject
import org.json.JSONObject
import java.nio.charset.Charset

/**
 * The setter function receives a handler for (requestCode, resultCode, data) triples, which the
 * host is expected to feed with its activity results.
 */
class GoogleSubscriptionHelper (
    private val activityInterface: ActivityInterface,
    protected val onActivityResultCallbackSetterFunction: (Consumer<Triple<Int, Int, Intent?>>) -> Unit
){

    companion object {
        /**
         * Request code that tags the buy flow, so the result handler can pick out its own activity
         * results.
         */
        const val REQUEST_BUY_ITEM = 1001

        const val RESULT_OK = 0
        const val RESULT_ITEM_ALREADY_OWNED = 7
    }

    /**
     * Lets callers pass an Activity directly by adapting it to ActivityInterface.
     */
    constructor(activity: Activity,
                onActivityResultCallbackSetterFunction: (Consumer<Triple<Int, Int, Intent?>>) -> Unit)
        : this(RealActivityInterface(activity), onActivityResultCallbackSetterFunction)

    /**
     * Each owned purchase pair is turned into params with a Base64 receipt; if the purchases query
     * fails, the callback gets null.
     */
    fun getOwnedSubscriptions(callback: Consumer<List<GoogleSubscriptionParams>>) {
        getOwnedSubs({
            call(callback, it.map { getSubscriptionRequestParams(it) })
        }, {
            call(callback, null)
        })
    }

    /**
     * A null API list is treated as empty, so the service is asked about no SKUs.
     */
    fun getAvailableSubscriptionPlans(subsFromApi: List<String>?, callback: Consumer<List<GoogleSubscriptionPlan>?> ) {
        getService({
            val subscriptionSkus = it.getSkuDetails(subsFromApi ?: emptyList())

            if (subscriptionSkus.first == RESULT_OK) {
                call(callback, mergeSubsList(subsFromApi ?: emptyList(), subscriptionSkus.second))
            } else {
                call(callback, null)
            }
        }, {
            call(callback, null)
        })
    }

    /**
     * Runs in sequence: owned subscriptions, then the replacement list, then the service and the
     * buy intent; a failure at any step ends with a null callback.
     */
    fun buySubscription(planId: String, nonce: String, callback: Consumer<GoogleSubscriptionParams>) {
        getOwnedSubs({ ownedSubs ->
            prepareSkuToReplaceList(ownedSubs) { skusToReplace ->
                getService({ inAppBillingService ->
                    if (inAppBillingService.getBuyIntentAndStart(REQUEST_BUY_ITEM, planId, skusToReplace, nonce)) {
                        // Results carrying any other request code are ignored, so no callback and
                        // no unbind happen for them.
                        onActivityResultCallbackSetterFunction(Consumer { triple ->
                            val requestCode = triple.first
                            val data: Intent? = triple.third
                            if (requestCode == REQUEST_BUY_ITEM) {
                                if (data != null) {
                                    val responseCode = data.getIntExtra("RESPONSE_CODE", 0)
                                    when (responseCode) {
                                        RESULT_OK -> {
                                            // Missing purchase data or signature extras become
                                            // empty strings before they are encoded.
                                            call(callback, getSubscriptionRequestParams(Pair<String, String>(
                                                data.getStringExtra("INAPP_PURCHASE_DATA") ?: "",
                                                data.getStringExtra("INAPP_DATA_SIGNATURE") ?: "")))
                                        }
                                        RESULT_ITEM_ALREADY_OWNED -> {
                                            call(callback, null)
                                        }
                                        else -> {
                                            call(callback, null)
                                        }
                                    }
                                } else {
                                    call(callback, null)
                                }
                            }
                        })
                    } else {
                        call(callback, null)
                    }
                }, {
                    call(callback, null)
                })
            }
        }, {
            call(callback, null)
        })
    }

    /**
     * No owned subscriptions gives a null replacement list; exactly one gives a one-item list of
     * its skuId, read by parsing that pair's JSON with Gson.
     */
    private fun prepareSkuToReplaceList(ownedSubscriptions: List<Pair<String, String>>?, callback: (List<String>?) -> Unit) {
        val gson = Gson()
        val ownedSubsList = ownedSubscriptions?.map {
            gson.fromJson(it.first, SubscriptionIdHelperObject::class.java).skuId
        }

        when (ownedSubsList?.size ?: 0){
            0 -> {
                callback(null)
            }
            1 -> {
                callback(ownedSubsList)
            }
            else -> {
            }
        }
    }

    private fun getOwnedSubs(callback: (List<Pair<String, String>>) -> Unit, errorCallback: () -> Unit) {
        getService({ inAppBillingService ->
            val purchases = inAppBillingService.getPurchases()
            if (purchases.first == RESULT_OK) {
                callback(purchases.second)
            } else {
                errorCallback()
            }
        }, {
            errorCallback()
        })
    }

    /**
     * The result follows the API order and keeps only IDs that Google also returned. For example,
     * API ["a","b"] with Google [{"productId":"b","price":"1"}] yields one plan (b, "1"). A
     * missing price becomes an empty string, while a missing productId makes getString throw.
     */
    protected fun mergeSubsList(subsFromApiId: List<String>, subsFromGoogle: List<String>?): List<GoogleSubscriptionPlan> {
        val resultList = mutableListOf<GoogleSubscriptionPlan>()

        subsFromApiId.forEach { subFromApi ->
            subsFromGoogle?.map { JSONObject(it) }?.forEach { subFromGoogle ->
                if (subFromApi == subFromGoogle.getString("productId")) {
                    resultList.add(GoogleSubscriptionPlan(
                        subFromGoogle.getString("productId"),
                        subFromGoogle.optString("price")))
                }
            }
        }

        return resultList.toList()
    }

    /**
     * The receipt is the purchase JSON encoded as UTF-8 and then as Base64 with DEFAULT flags, so
     * it can contain line breaks. The signature is passed through unchanged.
     */
    protected fun getSubscriptionRequestParams(dataAndSignature: Pair<String, String>): GoogleSubscriptionParams {
        return GoogleSubscriptionParams.Builder()
                .receipt(Base64.encodeToString(dataAndSignature.first.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT))
                .signature(dataAndSignature.second)
                .build()
    }

    protected fun getService(callback: (InAppBillingServiceInterface) -> Unit, errorCallback: () -> Unit) {
        if (!activityInterface.getConnectedService(callback)) {
            errorCallback()
        }
    }

    /**
     * The service is unbound right after each result is handed over, so the next operation has to
     * connect again through getService.
     */
    private fun <T> call(callback: Consumer<T>, result: T?, fromUiThread: Boolean = true) {
        if (fromUiThread) {
            activityInterface.runInUiThread {
                callback.accept(result)
            }
        } else {
            callback.accept(result)
        }

        activityInterface.unbindService()
    }

    interface InAppBillingServiceInterface {
        /**
         * Returns a response code together with (purchase data, signature) pairs.
         */
        fun getPurchases(): Pair<Int, List<Pair<String, String>>>
        fun getSkuDetails(availableSkus: List<String>): Pair<Int, List<String>?>
        fun getBuyIntentAndStart(requestCode: Int, skuToBuy: String, skusToReplace: List<String>?, nonce: String): Boolean
    }

    interface ActivityInterface {
        /**
         * Returns false when no connected service can be obtained, and in that case getService
         * runs its error callback.
         */
        fun getConnectedService(callback: (InAppBillingServiceInterface) -> Unit): Boolean
        fun runInUiThread(runnable: () -> Unit)
        fun unbindService()
    }
}

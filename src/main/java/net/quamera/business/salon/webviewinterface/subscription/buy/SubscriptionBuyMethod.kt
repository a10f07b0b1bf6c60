/*
 * Starts a subscription purchase for the web view and posts the helper's result back; invalid
 * input gets an empty reply instead.
 */
package net.quamera.business.salon.webviewinterface.subscription.buy

import net.quamera.business.salon.webviewinterface.subscription.SubscriptionBaseMethod

class SubscriptionBuyMethod : SubscriptionBaseMethod<SubscriptionBuyInputData, SubscriptionBuyOutputData>() {

    override fun process(inputData: SubscriptionBuyInputData?) {
        // A null or empty id or nonce posts output with null subscriptionParams and never reaches
        // the helper.
        if (inputData == null || inputData.googleId.isNullOrEmpty() || inputData.nonce.isNullOrEmpty()) {
            postResultToWebView(SubscriptionBuyOutputData())
        } else {
            googleSubscriptionHelper.buySubscription(inputData.googleId, inputData.nonce) {
                postResultToWebView(SubscriptionBuyOutputData(it))
            }
        }
    }
}

/*
 * Fetches the available subscription plans for the names the web view sends and posts the helper's
 * list back.
 */
package net.quamera.business.salon.webviewinterface.subscription.plans

import net.quamera.business.salon.webviewinterface.subscription.SubscriptionBaseMethod

class SubscriptionPlansMethod : SubscriptionBaseMethod<SubscriptionPlansInputData, SubscriptionPlansOutputData>() {

    override fun process(inputData: SubscriptionPlansInputData?) {
        // Null input or a missing api_plans passes null straight to the helper.
        val plans = inputData?.apiPlans
        googleSubscriptionHelper.getAvailableSubscriptionPlans(plans) {
            postResultToWebView(SubscriptionPlansOutputData(it))
        }
    }
}

/*
 * Asks the shared helper for owned subscriptions and posts whatever list it hands back to the web
 * view; takes no input.
 */
package net.quamera.business.salon.webviewinterface.subscription.owned

import net.quamera.business.salon.webviewinterface.subscription.SubscriptionBaseMethod

class SubscriptionOwnedMethod : SubscriptionBaseMethod<Unit, SubscriptionOwnedOutputData>() {

    override fun process(inputData: Unit?) {
        googleSubscriptionHelper.getOwnedSubscriptions {
            postResultToWebView(SubscriptionOwnedOutputData(it))
        }
    }
}

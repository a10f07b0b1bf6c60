/*
 * Purchase reply under the key subscription_params; null when the input was rejected or the helper
 * gave null.
 */
package net.quamera.business.salon.webviewinterface.subscription.buy

import com.google.gson.annotations.SerializedName
import net.quamera.business.salon.utils.subscription.data.GoogleSubscriptionParams

class SubscriptionBuyOutputData(
        @SerializedName("subscription_params") val subscriptionParams: GoogleSubscriptionParams? = null
)

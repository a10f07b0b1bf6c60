/*
 * Web-view reply carrying the helper's owned subscriptions under the key owned_subscriptions; the
 * list may be null.
 */
package net.quamera.business.salon.webviewinterface.subscription.owned

import com.google.gson.annotations.SerializedName
import net.quamera.business.salon.utils.subscription.data.GoogleSubscriptionParams

class SubscriptionOwnedOutputData(
        @SerializedName("owned_subscriptions") val ownedSubscriptions: List<GoogleSubscriptionParams>? = null
)

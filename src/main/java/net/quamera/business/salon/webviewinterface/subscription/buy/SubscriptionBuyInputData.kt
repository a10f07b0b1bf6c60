/*
 * Purchase request read from the web view's JSON keys google_id and nonce; either may be missing.
 */
package net.quamera.business.salon.webviewinterface.subscription.buy

import com.google.gson.annotations.SerializedName

class SubscriptionBuyInputData(
        @SerializedName("google_id") val googleId: String? = null,
        @SerializedName("nonce") val nonce: String? = null
)

/*
 * Request naming plans as strings under the key api_plans; may be absent.
 */
package net.quamera.business.salon.webviewinterface.subscription.plans

import com.google.gson.annotations.SerializedName

class SubscriptionPlansInputData(
        @SerializedName("api_plans") val apiPlans: List<String>? = null
)

/*
 * Web-view reply holding the helper's available plans under the key plans; null when the helper
 * supplied null.
 */
package net.quamera.business.salon.webviewinterface.subscription.plans

import com.google.gson.annotations.SerializedName
import net.quamera.business.salon.utils.subscription.data.GoogleSubscriptionPlan

class SubscriptionPlansOutputData(

        @SerializedName("plans") val plans: List<GoogleSubscriptionPlan>? = null
)

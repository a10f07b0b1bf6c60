/*
 * Gson-mapped subscription plan with nullable id and price, Serializable for Bundles or Intents.
 */
package net.quamera.business.salon.utils.subscription.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GoogleSubscriptionPlan(
    @SerializedName("id") val id: String? = null,
    @SerializedName("price") val price: String? = null
) : Serializable

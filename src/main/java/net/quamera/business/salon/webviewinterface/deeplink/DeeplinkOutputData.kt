package net.quamera.business.salon.webviewinterface.deeplink

import com.google.gson.annotations.SerializedName

/**
 * The key matches the mobile_deeplink field read from the referring params.
 */
class DeeplinkOutputData(
    // Deep link to be opened
    @SerializedName("mobile_deeplink")
    val mobileDeeplink: String
)

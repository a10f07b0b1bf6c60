package net.quamera.business.salon.webviewinterface.referralcode

import com.google.gson.annotations.SerializedName

/**
 * The key matches the referral_code field read from the referring params.
 */
class ReferralDeeplinkOutputData(
    // Referral code from the link that opened the app
    @SerializedName("referral_code")
    val referralCode: String
)

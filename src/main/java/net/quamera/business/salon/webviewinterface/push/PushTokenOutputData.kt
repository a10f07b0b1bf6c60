package net.quamera.business.salon.webviewinterface.push

import com.google.gson.annotations.SerializedName

/**
 * The push registration token of this install.
 */
class PushTokenOutputData(
        @SerializedName("token") val token: String
)

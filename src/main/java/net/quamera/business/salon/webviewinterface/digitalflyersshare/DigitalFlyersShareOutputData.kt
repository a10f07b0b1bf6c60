package net.quamera.business.salon.webviewinterface.digitalflyersshare

import com.google.gson.annotations.SerializedName

/**
 * shared is true only when an app was chosen before the activity resumed.
 */
class DigitalFlyersShareOutputData(
        // Did image and text has been shared?
        @SerializedName("shared")
        private var shared: Boolean = false
)

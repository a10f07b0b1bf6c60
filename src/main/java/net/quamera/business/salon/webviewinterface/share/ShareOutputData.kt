/*
 * Share outcome posted to the web view under the key shared.
 */
package net.quamera.business.salon.webviewinterface.share

import com.google.gson.annotations.SerializedName

class ShareOutputData(
        @SerializedName("shared")
        private var shared: Boolean = false
)

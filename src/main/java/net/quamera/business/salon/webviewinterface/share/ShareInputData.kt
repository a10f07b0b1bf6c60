/*
 * Share request from the web view, read by Gson; either field may be null.
 */
package net.quamera.business.salon.webviewinterface.share

import com.google.gson.annotations.SerializedName

class ShareInputData(
        @SerializedName("text")
        val text: String? = null,
        @SerializedName("subject")
        val subject: String? = null
)

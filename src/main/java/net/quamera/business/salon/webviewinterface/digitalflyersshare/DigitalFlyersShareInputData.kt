/*
 * Gson-mapped share request from the web page: an image URL and its accompanying text, both
 * optional.
 */
package net.quamera.business.salon.webviewinterface.digitalflyersshare

import com.google.gson.annotations.SerializedName

class DigitalFlyersShareInputData(
    // Image URL
    @SerializedName("image_url")
    val imageUrl: String? = null,
    // Text
    @SerializedName("text")
    val text: String? = null
)

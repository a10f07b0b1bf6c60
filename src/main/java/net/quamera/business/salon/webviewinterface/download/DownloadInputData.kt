/*
 * Holds the file name, MIME type and Base64 content for a download; any field may be null.
 */
package net.quamera.business.salon.webviewinterface.download

import com.google.gson.annotations.SerializedName

class DownloadInputData(
        @SerializedName("filename")
        val filename: String? = null,
        @SerializedName("mime")
        val mime: String? = null,
        @SerializedName("content")
        val content: String? = null)

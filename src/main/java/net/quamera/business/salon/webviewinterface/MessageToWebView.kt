/*
 * Gson-serialized message to the web view, pairing a name with a payload of type T.
 */
package net.quamera.business.salon.webviewinterface

import com.google.gson.annotations.SerializedName

class MessageToWebView<T> (
    @SerializedName("name") private val name: String,
    @SerializedName("data") private val data: T
)

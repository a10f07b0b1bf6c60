/*
 * Gson target for a web view message: a nullable name and a raw JSON payload.
 */
package net.quamera.business.salon.webviewinterface

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class MessageFromWebView(
    @SerializedName("name") val name: String? = null,
    @SerializedName("data") val data: JsonObject? = null
)

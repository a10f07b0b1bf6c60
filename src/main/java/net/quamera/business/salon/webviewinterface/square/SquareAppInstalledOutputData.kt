/*
 * Result posted to the web view, serialized by Gson as app_installed.
 */
package net.quamera.business.salon.webviewinterface.square

import com.google.gson.annotations.SerializedName

class SquareAppInstalledOutputData(
        @SerializedName("app_installed")
        private var appInstalled: Boolean = false
)

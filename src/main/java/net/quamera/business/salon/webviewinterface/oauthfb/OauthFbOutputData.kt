/*
 * Carries the access token, or null after a cancelled login.
 */
package net.quamera.business.salon.webviewinterface.oauthfb

import com.google.gson.annotations.SerializedName

class OauthFbOutputData(
        @SerializedName("token") val token: String?)

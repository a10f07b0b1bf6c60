/*
 * Gson-mapped login payload carrying the user's email from the web page.
 */
package net.quamera.business.salon.webviewinterface.auth

import com.google.gson.annotations.SerializedName

class AuthLoginInputData(
        // Quamera User email
        @SerializedName("email")
        val email: String? = null
)

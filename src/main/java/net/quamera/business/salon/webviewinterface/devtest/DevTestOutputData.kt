package net.quamera.business.salon.webviewinterface.devtest

import com.google.gson.annotations.SerializedName

/**
 * Echoes the name of the method that answered.
 */
class DevTestOutputData(
        @SerializedName("name") val name: String
)

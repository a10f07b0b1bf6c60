/*
 * Notification type and arguments that PushOpenMethod posts to the page.
 */
package net.quamera.business.salon.webviewinterface.push

import com.google.gson.annotations.SerializedName

class PushOpenOutputData(
        @SerializedName("type") val type: String,
        @SerializedName("args") val args: ArrayList<String>?)

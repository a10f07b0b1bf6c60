/*
 * Receives routed deep links, branded links and web URLs.
 */
package net.quamera.business.salon.utils

import android.net.Uri

interface UriHandler {
    fun handleDeepLink(deepLink: String?)
    fun handleBranchDeeplink(uri: Uri)
    fun openWebView(url: String)
}

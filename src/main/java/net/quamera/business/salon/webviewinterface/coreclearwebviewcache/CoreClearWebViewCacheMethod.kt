/*
 * Clears the WebView cache at the page's request and shows a long toast confirming it; no result
 * is posted back.
 */
package net.quamera.business.salon.webviewinterface.coreclearwebviewcache

import android.widget.Toast

import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod

class CoreClearWebViewCacheMethod : WebViewInterfaceMethod<Unit, Unit>() {

    override fun process(inputData: Unit?) {
        clearWebViewCache()
        Toast.makeText(activity, "WebView cache cleared", Toast.LENGTH_LONG).show()
    }

}

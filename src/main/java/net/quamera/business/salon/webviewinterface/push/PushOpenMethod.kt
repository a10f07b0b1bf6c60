/*
 * Once the web view has started, reads the notification type and argument list from the launching
 * intent's extras. Both are posted to the web page only when both are present.
 */
package net.quamera.business.salon.webviewinterface.push

import net.quamera.business.salon.WebViewActivity
import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod

class PushOpenMethod : WebViewInterfaceMethod<Unit, PushOpenOutputData>() {
    override fun process(inputData: Unit?) {
        setWebViewStartedCallback {
            val type = activity.intent.extras?.getString(WebViewActivity.NOTIFICATION_TYPE_EXTRAS)
            val args = activity.intent.extras?.getStringArrayList(WebViewActivity.NOTIFICATION_ARGS_EXTRAS)
            if (type != null && args != null) {
                postResultToWebView(PushOpenOutputData(type, args))
            }
        }
    }
}

/*
 * Forwards deep links to the web page through three callbacks set in process. A Branch link is
 * held in deepLinkToOpen until the web view has also started, whichever of the two arrives first,
 * and is then posted once. Links from the direct deeplink callback are posted at once.
 */
package net.quamera.business.salon.webviewinterface.deeplink

import net.quamera.business.salon.utils.StringUtils
import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod

import org.json.JSONObject

class DeeplinkMethod : WebViewInterfaceMethod<Unit, DeeplinkOutputData>() {

    companion object {
        private const val MOBILE_DEEPLINK = "mobile_deeplink"
    }

    private var deepLinkToOpen: String? = null
    private var webViewStarted: Boolean = false

    override fun process(inputData: Unit?) {
        setBranchCallback { branchReferringParams: JSONObject ->
            deepLinkToOpen = StringUtils.getNullIfEmpty(branchReferringParams.optString(MOBILE_DEEPLINK))
            if (deepLinkToOpen != null && webViewStarted) {
                openDeepLink()
            }
        }
        setWebViewStartedCallback {
            webViewStarted = true
            if (deepLinkToOpen != null) {
                openDeepLink()
            }
        }
        setDeeplinkCallback {
            postResultToWebView(DeeplinkOutputData(it), null, false)
        }
    }

    private fun openDeepLink() {
        deepLinkToOpen?.let {
            postResultToWebView(DeeplinkOutputData(it), null, false)
        }
        // Clearing stops a later callback from posting the same link again.
        deepLinkToOpen = null
    }
}

/*
 * Sends a referral code from the JSON payload to the web view only once both the code has arrived
 * and the web view has reported it started, whichever of the two callbacks fires first.
 * referralCode holds the pending code, webViewStarted stays true once set, and
 * handleReferralCodeDeeplink posts the code and then clears it.
 */
package net.quamera.business.salon.webviewinterface.referralcode

import net.quamera.business.salon.utils.StringUtils
import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod

class ReferralCodeMethod : WebViewInterfaceMethod<Unit, ReferralDeeplinkOutputData>() {

    private var referralCode: String? = null
    private var webViewStarted: Boolean = false

    override fun process(inputData: Unit?) {
        setBranchCallback { json ->
            referralCode = StringUtils.getNullIfEmpty(json.optString(REFERRAL_CODE))
            // call only if webViewStarted was already called, otherwise wait for webViewStarted call
            if (referralCode != null && webViewStarted) {
                handleReferralCodeDeeplink()
            }
        }

        setWebViewStartedCallback {
            webViewStarted = true
            if (referralCode != null) {
                handleReferralCodeDeeplink()
            }
        }
    }

    private fun handleReferralCodeDeeplink() {
        referralCode?.let { referralDeeplinkData -> postResultToWebView(ReferralDeeplinkOutputData(referralDeeplinkData), removeCallbacks = false) }
        // Clearing it means a later webViewStarted callback posts nothing until another payload
        // brings a code.
        referralCode = null
    }

    companion object {
        private const val REFERRAL_CODE = "referral_code"
    }
}

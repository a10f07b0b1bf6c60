/*
 * Opens a share chooser with the web page's text and subject and tells the web view whether
 * sharing went ahead. The listener sets chooserStarted when the chooser shows and swaps it for
 * shareStartedWithChosenApp once an app is picked. On the next resume, a chooserStarted still set
 * means no app was chosen, so false is posted, while shareStartedWithChosenApp posts true. Every
 * post clears both flags.
 */
package net.quamera.business.salon.webviewinterface.share

import net.quamera.business.salon.utils.ShareUtils
import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod

class ShareMethod : WebViewInterfaceMethod<ShareInputData, ShareOutputData>() {

    private var chooserStarted: Boolean = false
    private var shareStartedWithChosenApp: Boolean = false

    override fun process(inputData: ShareInputData?) {
        setOnResumeCallback {
            if (chooserStarted) {
                postShareEnded(false)
            } else if (shareStartedWithChosenApp) {
                postShareEnded(withSuccess = true)
            }
        }
        ShareUtils.shareOnOther(
            activity, null,
            inputData?.text, inputData?.subject, object : ShareUtils.ShareListener {
            override fun onShareFailed() {
                postShareEnded(false)
            }

            override fun onChooserStarted() {
                chooserStarted = true
            }

            override fun onShareStartedWithChosenApp() {
                chooserStarted = false
                shareStartedWithChosenApp = true
            }
        }
        )
    }

    private fun postShareEnded(withSuccess: Boolean) {
        chooserStarted = false
        shareStartedWithChosenApp = false
        postResultToWebView(ShareOutputData(withSuccess))
    }
}

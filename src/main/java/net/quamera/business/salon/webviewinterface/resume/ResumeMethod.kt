package net.quamera.business.salon.webviewinterface.resume

import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod

class ResumeMethod : WebViewInterfaceMethod<Unit, Unit>() {

    override fun process(inputData: Unit?) {
        // Posts an empty result on every resume, with removeCallbacks = false each time.
        setOnResumeCallback {
            postResultToWebView(Unit, removeCallbacks = false)
        }
    }
}

package net.quamera.business.salon.webviewinterface.devtest

import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod

/**
 * Class used to test usage of WebViewInterface by JavaScript
 */
class DevTestMethod : WebViewInterfaceMethod<Unit, DevTestOutputData>() {

    override fun process(inputData: Unit?) {
        // Posts only when the page sent a payload; a null payload gets no response.
        inputData?.let {
            postResultToWebView(DevTestOutputData(name), 2000)
        }
    }
}

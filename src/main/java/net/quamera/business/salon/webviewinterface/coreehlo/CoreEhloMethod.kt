/*
 * Handles the page's ehlo call by signalling, through webViewStarted, that the web view has
 * started.
 */
package net.quamera.business.salon.webviewinterface.coreehlo

import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod

class CoreEhloMethod : WebViewInterfaceMethod<Unit, Unit>() {

    override fun process(inputData: Unit?) {
        webViewStarted()
    }

}

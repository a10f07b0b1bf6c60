/*
 * Reports whether the Square Point of Sale app is installed, posting at once and again on every
 * resume; the value is read once, so resumes repeat it.
 */
package net.quamera.business.salon.webviewinterface.square

import net.quamera.business.salon.QuameraApplication
import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod

class SquareAppInstalledMethod : WebViewInterfaceMethod<Unit, SquareAppInstalledOutputData>() {

    override fun process(inputData: Unit?) {
        val data = SquareAppInstalledOutputData(appInstalled = QuameraApplication.getSquarePosClient().isPointOfSaleInstalled)
        setOnResumeCallback {
            postResultToWebView(data)
        }
        postResultToWebView(data)
    }
}

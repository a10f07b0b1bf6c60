/*
 * Opens the Play Store listing for the Square Point of Sale app through the shared Square client
 * and posts nothing back.
 */
package net.quamera.business.salon.webviewinterface.square

import net.quamera.business.salon.QuameraApplication
import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod

class SquareGetAppMethod : WebViewInterfaceMethod<Unit, Unit>() {

    override fun process(inputData: Unit?) {
        QuameraApplication.getSquarePosClient().openPointOfSalePlayStoreListing()
    }
}

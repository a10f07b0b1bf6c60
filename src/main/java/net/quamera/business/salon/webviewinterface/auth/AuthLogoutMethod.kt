/*
 * On logout from the web page, unregisters the user through IterableUtils, ignoring any input and
 * posting no result.
 */
package net.quamera.business.salon.webviewinterface.auth

import net.quamera.business.salon.utils.IterableUtils
import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod

class AuthLogoutMethod : WebViewInterfaceMethod<Unit, Unit>() {

    override fun process(inputData: Unit?) {
        IterableUtils.unregisterUserFromIterable()
    }

}

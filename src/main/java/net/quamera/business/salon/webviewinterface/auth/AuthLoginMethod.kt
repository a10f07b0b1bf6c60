/*
 * On a login call from the web page, passes the email to IterableUtils for push and email; a null
 * payload skips this, but a null email is still passed on.
 */
package net.quamera.business.salon.webviewinterface.auth

import net.quamera.business.salon.utils.IterableUtils
import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod

class AuthLoginMethod : WebViewInterfaceMethod<AuthLoginInputData, Unit>() {

    override fun process(inputData: AuthLoginInputData?) {
        inputData?.let {
            IterableUtils.registerForIterablePushAndEmail(inputData.email)
        }
    }

}

/*
 * Opens the app's system settings screen when the web page asks, ignoring any input.
 */
package net.quamera.business.salon.webviewinterface.contactssettingspermission

import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod

class ContactsSettingsPermissionMethod : WebViewInterfaceMethod<Unit, Unit>() {

    override fun process(inputData: Unit?) {
        goToAppSettings()
    }

}

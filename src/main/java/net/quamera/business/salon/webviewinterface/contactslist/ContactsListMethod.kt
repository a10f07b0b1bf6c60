/*
 * Answers the web page's contacts request. ContactsHelper reads the phone's contacts and reports
 * them, with the permission state, through a callback. Each contact is then flattened into a
 * string list and posted with both permission flags, so nothing reaches the page until that
 * callback runs.
 */
package net.quamera.business.salon.webviewinterface.contactslist

import net.quamera.business.salon.utils.ContactData
import net.quamera.business.salon.utils.ContactsHelper
import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod

class ContactsListMethod : WebViewInterfaceMethod<Unit, ContactsListOutputData>() {

    override fun process(inputData: Unit?) {

        ContactsHelper.getContactsFromPhoneBase(activity) { contacts: List<ContactData>, accessGranted: Boolean, accessDeniedPermanently: Boolean ->
            postResultToWebView(ContactsListOutputData(translateForSending(contacts), accessGranted, accessDeniedPermanently))
        }
    }

    /**
     * Each inner list is positional: 0 name, 1 cellPhone, 2 email, 3 photo; null fields stay as
     * null entries so the indices never shift.
     */
    private fun translateForSending(contactDataList: List<ContactData>): ArrayList<ArrayList<String?>> {
        val translatedList = arrayListOf<ArrayList<String?>>()

        contactDataList.forEach { contactData ->
            translatedList.add(ArrayList<String?>().apply {
                add(contactData.name)
                add(contactData.cellPhone)
                add(contactData.email)
                add(contactData.photo)
            })
        }

        return translatedList
    }
}

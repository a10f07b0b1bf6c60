package net.quamera.business.salon.webviewinterface.contactslist

import com.google.gson.annotations.SerializedName

/**
 * Both flags default to true, so callers pass them explicitly.
 */
class ContactsListOutputData(
    // Lists contacts [name, cellPhone, email, photo]
    @SerializedName("contacts")
    val contacts: List<List<String?>>,
    // Is permission for contacts access granted?
    @SerializedName("accessGranted")
    val accessGranted: Boolean = true,
    // Is access to contacts permanently denied? (android)
    @SerializedName("accessDeniedPermanently")
    val accessDeniedPermanently: Boolean = true,
)

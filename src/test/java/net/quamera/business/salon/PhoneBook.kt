/*
 * Fakes the contacts data table: tests fill the shared companion rows through add, and query
 * returns them as a MatrixCursor of the requested columns, while writes change nothing.
 */
package net.quamera.business.salon

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract

/** The device's phone book: ContactsContract data rows, as the contacts provider serves them. */
class PhoneBook : ContentProvider() {
    companion object {
        val rows = mutableListOf<Map<String, String>>()

        /**
         * A pair in more that names one of the four standard columns replaces that column's value,
         * because later keys win in Map plus.
         */
        fun add(contactId: String, displayName: String, mimeType: String, data: String, vararg more: Pair<String, String>) {
            rows += mapOf(ContactsContract.Data.CONTACT_ID to contactId, ContactsContract.Data.DISPLAY_NAME to displayName,
                    ContactsContract.Data.MIMETYPE to mimeType, ContactsContract.Data.DATA1 to data) + more
        }
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply {
                // Keeps only the rows whose mime type is one of args, or every row when args is
                // null; a projected column the row lacks gives a null cell.
                rows.filter { args == null || it[ContactsContract.Data.MIMETYPE] in args }.forEach { row -> addRow(projection!!.map { row[it] }) }
            }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

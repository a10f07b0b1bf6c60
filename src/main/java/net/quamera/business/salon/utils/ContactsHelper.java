/*
 * Reads the device contacts into ContactData objects and hands them to a listener on the UI
 * thread. The public entry point first runs the contacts permission check through PermissionUtils.
 * When the permission is granted, a background thread queries the contacts Data table, merges the
 * email, phone and structured name rows by contact id, drops contacts that have neither a phone
 * nor an email, and sorts the rest by name. When the permission is declined, an empty list is sent
 * instead, flagged as not imported.
 */
package net.quamera.business.salon.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContactsHelper {

    /**
     * A granted or declined permission is answered on the UI thread; onWentToSettings makes no
     * callback here, so the listener may not be called on that path.
     */
    public static void getContactsFromPhoneBase(Activity activity, final OnContactsListener onContactsListener) {
        checkPermissionsAndStartTask(activity, onContactsListener);
    }

    private static void checkPermissionsAndStartTask(final Activity activity, final OnContactsListener onContactsListener) {
        PermissionUtils.checkPermissionGroup(activity, PermissionUtils.PermissionGroupName.CONTACTS, new PermissionUtils.PermissionsListener() {
            @Override
            public void onPermissionGroupGranted(PermissionUtils.PermissionGroupName permissionGroupName) {
                getContacts(activity, onContactsListener);
            }

            @Override
            public void onPermissionGroupDeclined(PermissionUtils.PermissionGroupName permissionGroupName) {
                returnEmptyContacts(activity, onContactsListener, false);
            }

            @Override
            public void onPermissionGroupDeclinedPermanently(PermissionUtils.PermissionGroupName permissionGroupName) {
                returnEmptyContacts(activity, onContactsListener, true);
            }

            @Override
            public boolean onPermissionGroupNotYetGranted(PermissionUtils.PermissionGroupName permissionGroupName) {
                return true;
            }

            @Override
            public void onPermissionGroupAlreadyGranted(PermissionUtils.PermissionGroupName permissionGroupName) {
                getContacts(activity, onContactsListener);
            }

            // The listener receives nothing from this branch.
            @Override
            public void onWentToSettings(PermissionUtils.PermissionGroupName permissionGroupName) {
            }
        });
    }

    private static void getContacts(final Activity activity, final OnContactsListener onContactsListener) {
        // The query and the merging run on a new thread so that the UI thread is not blocked; only
        // the final callback is posted back to it.
        new Thread(() -> {
            final int indexId = 0;
            final int indexName = 1;
            final int indexMimeType = 2;
            final int indexPhone = 3;
            // Phone and email share index 3 because the Contactables DATA column holds the number
            // on phone rows and the address on email rows; the mimetype at index 2 says which one
            // a row carries.
            final int indexEmail = 3;
            final int indexPhoto = 7;

            ContentResolver contentResolver = activity.getContentResolver();
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Contactables.CONTACT_ID,   // 0
                    ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME, // 1
                    ContactsContract.Data.MIMETYPE,                             // 2
                    ContactsContract.CommonDataKinds.Contactables.DATA,         // 3
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, // 4
                    ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,// 5
                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, // 6
                    ContactsContract.Data.PHOTO_THUMBNAIL_URI // 7
            };
            // The three placeholders, filled in order from selectionArgs, limit the query to
            // email, phone and structured name rows.
            String selection = ContactsContract.Data.MIMETYPE + "=? OR "
                    + ContactsContract.Data.MIMETYPE + "=? OR "
                    + ContactsContract.Data.MIMETYPE + "=?";
            String[] selectionArgs = new String[]{
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
            };
            String sortOrder = ContactsContract.CommonDataKinds.Contactables.CONTACT_ID;

            Cursor cursor = contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder
            );

            // Map of key: contact Id, value: data
            Map<String, ContactData> contactsMap = new HashMap<>();
            // When single contact has many email or many phones records, takes first one
            // But when some data is in separate columns (name, surname) it will assign it to data from other column
            if (cursor != null) {
                // A null cursor or an empty result leaves the map empty, so the listener still
                // gets an empty list with contactsImported true.
                if (cursor.moveToFirst()) {
                    do {
                        String contactId = cursor.getString(indexId);
                        String name = cursor.getString(indexName);
                        String mimeType =  cursor.getString(indexMimeType);
                        String phone =  cursor.getString(indexPhone);
                        String email =  cursor.getString(indexEmail);
                        String firstName = cursor.getString(4);
                        String middleName = cursor.getString(5);
                        String lastName = cursor.getString(6);
                        String photo = cursor.getString(indexPhoto);

                        // A row whose column 3 value is null or empty is skipped entirely, so its
                        // name and photo are not merged either.
                        if (!StringUtils.isNullOrEmpty(phone)) {
                            // Data table can return contacts with not only phones, only emails, with names in separate parts
                            // It provide one contact for each data row from Data table
                            // Make sure object in map is not null
                            if (!contactsMap.containsKey(contactId) || contactsMap.get(contactId) == null) {
                                contactsMap.put(contactId, new ContactData());
                            }

                            ContactData contactData = contactsMap.get(contactId);
                            // The display name is reapplied on every kept row, and each call also
                            // recomputes the contact's split name.
                            contactData.setName(name);
                            if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                boolean isEmergencyNumber = false;
                                try {
                                    // If the emergency check throws, the number is treated as not
                                    // an emergency number.
                                    isEmergencyNumber = PhoneNumberUtils.isEmergencyNumber(phone);
                                } catch (Exception e) {
                                }
                                // Emergency numbers and codes that contain * or # are dropped.
                                // Only the first accepted number is kept for a contact, and later
                                // phone rows are ignored.
                                if (!isEmergencyNumber && ! phone.contains("*") && ! phone.contains("#")) {
                                    if (StringUtils.isNullOrEmpty(contactData.getCellPhone())) {
                                        contactData.setCellPhone(phone);
                                    }
                                }
                            } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                // Only the first email of each contact is kept.
                                if (StringUtils.isNullOrEmpty(contactData.getEmail())) {
                                    contactData.setEmail(email);
                                }
                            } else if (!StringUtils.isNullOrEmpty(contactData.getName())) {
                                // Joins first, middle and last name with single spaces and skips
                                // empty parts. First F, empty middle and last L give "F", then "F
                                // L". Empty first, middle M and last L give "M", then "M L". If
                                // all three parts are empty, the current name stays.
                                String nameFromSeparatedColumns = StringUtils.isNullOrEmpty(firstName) ? "" : firstName;
                                String spaceAfterNameFirst = StringUtils.isNullOrEmpty(nameFromSeparatedColumns) ? "" : " ";
                                if (!StringUtils.isNullOrEmpty(middleName)) {
                                    nameFromSeparatedColumns += spaceAfterNameFirst + middleName;
                                }
                                String spaceAfterNameAddMiddleName = StringUtils.isNullOrEmpty(nameFromSeparatedColumns) ? "" : " ";
                                if (!StringUtils.isNullOrEmpty(lastName)) {
                                    nameFromSeparatedColumns += spaceAfterNameAddMiddleName + lastName;
                                }
                                if (!StringUtils.isNullOrEmpty(nameFromSeparatedColumns)) {
                                    contactData.setName(nameFromSeparatedColumns);
                                }
                            }

                            // A later row with a non-empty photo overwrites the photo taken from
                            // an earlier row.
                            if (!StringUtils.isNullOrEmpty(photo)) {
                                contactData.setPhoto(photo);
                            }
                        }
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }

            // Contacts with neither a phone nor an email are removed before sorting; a contact
            // whose only numbers were emergency numbers is one example.
            List<ContactData> contactsList = new ArrayList<>(contactsMap.values());
            Iterator<ContactData> iter = contactsList.iterator();
            while (iter.hasNext()) {
                ContactData contact = iter.next();
                if (StringUtils.isNullOrEmpty(contact.getCellPhone()) && StringUtils.isNullOrEmpty(contact.getEmail())) {
                    iter.remove();
                }
            }
            Collections.sort(contactsList, new ContactDataComparator());

            boolean contactsImported = true;
            // On this path contactsImported is true and accessDeniedPermanently is false, even
            // when the list is empty.
            activity.runOnUiThread(() -> onContactsListener.onContactsImported(contactsList, contactsImported, false));
        }).start();
    }

    private static void returnEmptyContacts(Activity activity, final OnContactsListener onContactsListener, boolean accessDeniedPermanently) {
        // A new empty list is sent with contactsImported false; accessDeniedPermanently separates
        // a plain decline from a permanent one.
        activity.runOnUiThread(() -> onContactsListener.onContactsImported(new ArrayList<>(), false, accessDeniedPermanently));
    }

    /**
     * Single callback that receives the import result on the UI thread.
     */
    public interface OnContactsListener {
        void onContactsImported(List<ContactData> contactsList, boolean contactsImported, boolean accessDeniedPermanently);
    }

    private static class ContactDataComparator implements Comparator<ContactData> {

        private Collator collator;

        private ContactDataComparator() {
            collator = Collator.getInstance(Locale.getDefault());
            // Canonical decomposition makes the composed and decomposed forms of an accented
            // letter compare as equal, so names typed either way sort together.
            collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        }

        @Override
        public int compare(ContactData o1, ContactData o2) {
            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 != null && o1.getName() == null && o2 != null && o2.getName() == null) {
                return 0;
            } else if (o1 == null || o1.getName() == null) {
                return -1;
            } else if (o2 == null || o2.getName() == null) {
                return 1;
            } else {
                return collator.compare(o1.getName(), o2.getName());
            }
        }
    }
}

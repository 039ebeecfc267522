/*
 * Reads contacts from the Android contacts provider into ContactData lists. queryContacts runs one
 * query on the Contacts table, then for each row runs a phone query when has_phone_number is
 * positive and, if asked, a photo query, so one call can cost up to 1 + 2n provider queries for n
 * contacts. queryContactsDefaults swaps chosen arguments for defaults before delegating, and
 * getContacts uses it to load every contact with avatars and no filter or paging.
 */
package app.contacts;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class ContactsRepository {

    /**
     * queryContacts reads columns by index 0, 2 and 3 of this array, so reordering it changes
     * which column each read gets.
     */
    private static final String[] contactProjection = new String[]{"_id", ContactsContract.Contacts.LOOKUP_KEY, "display_name", "has_phone_number"};

    @SuppressLint({"Range"})
    public static final List<ContactData> getContacts(Context context) {
        // Mask 15 sets all four default bits, so the null and zero arguments passed here are all
        // replaced.
        return ContactsRepository.queryContactsDefaults(context, null, false, 0, 0, 15, null);
    }

    @SuppressLint({"Range"})
    public static final List<ContactData> queryContacts(Context context, String searchPattern, boolean withAvatar, int limit, int offset) {
        List<ContactData> contacts = new ArrayList<>();
        // A LIMIT clause is added only when limit > 0 and offset >= 0: limit 20, offset 40 gives
        // "display_name ASC LIMIT 20 OFFSET 40", while -1 for either gives plain "display_name
        // ASC".
        String sortOrder = "display_name ASC" + (limit > 0 && offset > -1 ? " LIMIT " + limit + " OFFSET " + offset : "");

        // The placeholder must stay outside quotes so that the search pattern gets bound to it
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, contactProjection,
                !StringUtils.isBlank(searchPattern) ? "display_name LIKE ?" : null,
                !StringUtils.isBlank(searchPattern) ? new String[]{"%" + searchPattern + "%"} : null,
                sortOrder)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long contactId = cursor.getLong(cursor.getColumnIndex(contactProjection[0]));
                    String name = cursor.getString(cursor.getColumnIndex(contactProjection[2]));
                    // A null display name becomes "", so ContactData always holds a non-null name,
                    // which its hashCode relies on.
                    if (name == null) {
                        name = "";
                    }
                    String hasPhoneNumber = cursor.getString(cursor.getColumnIndex(contactProjection[3]));
                    // A value of "0" skips the per-contact phone query and gives an empty list.
                    List<String> phoneNumbers = Integer.parseInt(hasPhoneNumber) > 0
                            ? ContactsRepository.getPhoneNumbers(context, contactId)
                            : new ArrayList<>();
                    Uri avatar = withAvatar ? ContactsRepository.getPhotoUri(context, contactId) : null;
                    contacts.add(new ContactData(contactId, name, phoneNumbers, avatar));
                } while (cursor.moveToNext());
            }
        }

        return contacts;
    }

    // Each set bit of defaultsMask replaces the matching argument with its default value
    public static List queryContactsDefaults(Context context, String searchPattern, boolean withAvatar, int limit, int offset, int defaultsMask, Object marker) {
        // Bits are 1 = searchPattern, 2 = withAvatar, 4 = limit, 8 = offset. For example, mask 15
        // (1|2|4|8) gives a blank pattern, so no selection; avatars on; and limit and offset of
        // -1, so no LIMIT clause.
        if ((defaultsMask & 1) != 0) {
            searchPattern = "";
        }
        if ((defaultsMask & 2) != 0) {
            withAvatar = true;
        }
        if ((defaultsMask & 4) != 0) {
            limit = -1;
        }
        if ((defaultsMask & 8) != 0) {
            offset = -1;
        }
        return ContactsRepository.queryContacts(context, searchPattern, withAvatar, limit, offset);
    }

    private static final Uri getPhotoUri(Context context, long contactId) {
        Uri photoUri = null;
        // Only whether a photo-mimetype Data row exists is checked. The returned Uri is built from
        // the contact id, as the contact's Contacts URI plus "photo", and stays null when no such
        // row is found.
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "contact_id =? AND mimetype = 'vnd.android.cursor.item/photo'", new String[]{String.valueOf(contactId)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                photoUri = Uri.withAppendedPath(contactUri, "photo");
            }
        }
        return photoUri;
    }

    @SuppressLint({"Range"})
    private static final List<String> getPhoneNumbers(Context context, long contactId) {
        List<String> phoneNumbers = new ArrayList<String>();
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id =?", new String[]{String.valueOf(contactId)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Rows are read only if the first row's data1 is non-null. When it is null the
                // list stays empty, even if later rows hold numbers.
                if (cursor.getString(cursor.getColumnIndex("data1")) != null) {
                    do {
                        String number = cursor.getString(cursor.getColumnIndex("data1"));
                        phoneNumbers.add(number);
                    } while (cursor.moveToNext());
                }
            }
        }
        return phoneNumbers;
    }
}

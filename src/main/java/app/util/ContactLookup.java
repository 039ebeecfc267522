/*
 * Finds the id of a contact whose display name equals the given name and one of whose stored
 * numbers ends with the given number. The given number is trimmed, loses the optional prefix, and
 * is stripped of whitespace, brackets, dashes and '+'. Each candidate number is cleaned the same
 * way. An empty string is returned when no row matches.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import org.apache.commons.lang3.StringUtils;

public class ContactLookup {
	public static String findContactId(Context ctx, String name, String phoneNumber, String prefix){
		String contactId = "";
		
		// Trimming comes before the prefix test, so leading spaces do not stop the prefix from
		// matching. A null prefix skips that step.
		phoneNumber = phoneNumber.trim();
		
		if (prefix != null && phoneNumber.startsWith(prefix))
			phoneNumber = phoneNumber.substring(prefix.length());
        
        // For example, "+39 (02) 123-45" becomes "390212345" after these five replacements.
        phoneNumber = phoneNumber.replaceAll("\\s+","");
        phoneNumber = phoneNumber.replaceAll("[(]+", "");
        phoneNumber = phoneNumber.replaceAll("[)]+", "");
        phoneNumber = phoneNumber.replaceAll("[-]+", "");
        phoneNumber = phoneNumber.replaceAll("[+]+", "");
		
		// define the columns I want the query to return
		String[] projection = new String[]{
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
				ContactsContract.CommonDataKinds.Phone.NUMBER
				};

		// Only rows whose display name exactly equals the name are returned, and the name is
		// passed as a bound argument.
		String selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=?";
		String[] selectionArgs = new String[] {name};

		// query time
		Cursor c = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection,
				selectionArgs, null);

		if (c != null) {
			try {
				// scan the rows until a number ending with the cleaned number is found
				while (c.moveToNext() && StringUtils.isEmpty(contactId)){
					String contactNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

			        contactNumber = contactNumber.replaceAll("\\s+","");
			        contactNumber = contactNumber.replaceAll("[(]+", "");
			        contactNumber = contactNumber.replaceAll("[)]+", "");
			        contactNumber = contactNumber.replaceAll("[-]+", "");
			        contactNumber = contactNumber.replaceAll("[+]+", "");

					// Matching on the end lets a stored number with extra leading digits still
					// match.
					if (contactNumber.endsWith(phoneNumber))
						contactId = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
				}
			} finally {
				c.close();
			}
		}
		
		return contactId;
	}
}

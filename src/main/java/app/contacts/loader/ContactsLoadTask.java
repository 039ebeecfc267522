/*
 * Loads two contact cursors off the main thread and hands them to MainActivity. doInBackground
 * queries all contacts that have a phone number and, separately, the starred subset, both sorted
 * by name ignoring case. The cursors are kept in fields because onPostExecute, which runs on the
 * main thread, passes them to the activity. The task does not close them.
 */
package app.contacts.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import app.util.DebugLog;

import it.cymeren.prefissoAziendale.MainActivity;

import java.lang.ref.WeakReference;

public class ContactsLoadTask extends AsyncTask<Object,Void,String> {

    /**
     * A weak reference, so a pending task does not keep the Context from being collected.
     */
    private WeakReference<Context> contextRef;
    private Cursor phoneCursor;
    private Cursor starredCursor;


    public ContactsLoadTask(Context context) {
        super();

        contextRef = new WeakReference<>(context);

    }

    @Override
    protected String doInBackground(Object[] objects) {

        String ContactsListPreviewColumns[] = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                ContactsContract.Contacts.STARRED
        };

        String selection1 = ContactsContract.Contacts.HAS_PHONE_NUMBER + "='1'";
        // COLLATE NOCASE makes "anna" and "Anna" sort together instead of placing all upper-case
        // names first.
        phoneCursor = contextRef.get().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, ContactsListPreviewColumns, selection1, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC");
        String selection2 = ContactsContract.Contacts.HAS_PHONE_NUMBER + "='1' AND " + ContactsContract.Contacts.STARRED + "='1'";
        // Same columns and sort as above, with an added STARRED='1' filter, so this cursor holds a
        // subset of phoneCursor's rows.
        starredCursor = contextRef.get().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, ContactsListPreviewColumns, selection2, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC");

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        DebugLog.log("ContattiAsyncTask", "ho terminato l'async dei contatti, ora aggiorna la listview");

        // Either cursor may be null if the provider query returned null; it is passed on
        // unchanged.
        MainActivity.getInstance().updateContactsCursor(phoneCursor);
        MainActivity.getInstance().updateFavoritesCursor(starredCursor);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}

// Stand-in for the phone's contacts provider (authority com.android.contacts) on the Robolectric
// host: an SQLite database seeded from a plain contacts file, answering the app's queries with SQL.
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class ContactsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.contacts";
    /** Phone types by the words the contacts file uses, index = ContactsContract type value. */
    private static final List<String> TYPES = Arrays.asList("custom", "home", "mobile", "work", "fax_work", "fax_home", "pager", "other");

    private static final int CONTACTS = 1, DATA = 2, PHONES = 3, PHOTO = 4;
    private static final UriMatcher uris = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uris.addURI(AUTHORITY, "contacts", CONTACTS);
        uris.addURI(AUTHORITY, "data", DATA);
        uris.addURI(AUTHORITY, "data/phones", PHONES);
        uris.addURI(AUTHORITY, "contacts/#/photo", PHOTO);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database is in memory, so nothing outlives the process, unlike the phone's provider,
        // which keeps contacts on disk.
        db = SQLiteDatabase.create(null);
        // Only these few columns exist, so naming any other contacts column fails with an SQL
        // error, where the phone's provider serves it.
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT,"
                + " starred INTEGER, has_phone_number INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 INTEGER, data4 TEXT, data15 BLOB)");
        db.execSQL("CREATE VIEW data_view AS SELECT data.*, display_name, starred FROM data"
                + " JOIN contacts ON contacts._id = data.contact_id");
        return true;
    }

    /**
     * One contact a line: name | starred (1 or 0) | type:number; type:number | photo file (optional,
     * beside the contacts file). Blank lines and lines starting with # are skipped.
     */
    public void load(File contactsFile) throws IOException {
        for (String line : Files.readAllLines(contactsFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = (line + "|").split("\\|", -1);
            String[] numbers = fields[2].trim().isEmpty() ? new String[0] : fields[2].split(";");
            ContentValues contact = new ContentValues();
            contact.put("display_name", fields[0].trim());
            contact.put("lookup", fields[0].trim().toLowerCase());
            contact.put("starred", Integer.parseInt(fields[1].trim()));
            contact.put("has_phone_number", numbers.length > 0 ? 1 : 0);
            long id = db.insert("contacts", null, contact);
            for (String entry : numbers) {
                String[] typeAndNumber = entry.split(":", 2);
                ContentValues phone = new ContentValues();
                phone.put("contact_id", id);
                phone.put("mimetype", Phone.CONTENT_ITEM_TYPE);
                phone.put("data2", TYPES.indexOf(typeAndNumber[0].trim()));
                phone.put("data1", typeAndNumber[1].trim());
                phone.put("data4", typeAndNumber[1].replaceAll("[^+0-9]", ""));
                db.insert("data", null, phone);
            }
            if (!fields[3].trim().isEmpty()) {
                ContentValues photo = new ContentValues();
                photo.put("contact_id", id);
                photo.put("mimetype", Photo.CONTENT_ITEM_TYPE);
                photo.put("data15", Files.readAllBytes(new File(contactsFile.getParentFile(), fields[3].trim()).toPath()));
                db.insert("data", null, photo);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (uris.match(uri)) {
            case CONTACTS:
                builder.setTables("contacts");
                break;
            case DATA:
                builder.setTables("data_view");
                break;
            case PHONES:
                builder.setTables("data_view");
                builder.appendWhere("mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
                break;
            case PHOTO:
                builder.setTables("data_view");
                selection = "contact_id = ? AND mimetype = ?";
                selectionArgs = new String[]{uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE};
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return copy(builder.query(db, projection, selection, selectionArgs, null, null, sortOrder));
    }

    /**
     * A phone hands cursors across processes, and their column lookup ignores case ("_ID" finds
     * "_id"); a copy into a MatrixCursor behaves the same.
     */
    private static Cursor copy(Cursor rows) {
        MatrixCursor copy = new MatrixCursor(rows.getColumnNames(), rows.getCount());
        while (rows.moveToNext()) {
            Object[] row = new Object[rows.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = rows.getType(i) == Cursor.FIELD_TYPE_BLOB ? rows.getBlob(i) : rows.getString(i);
            }
            copy.addRow(row);
        }
        rows.close();
        return copy;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives null, where the phone's provider returns the MIME type of its URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are refused for every URI; the phone's provider accepts them from apps holding
        // WRITE_CONTACTS.
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}

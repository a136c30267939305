/*
 * Stand-in for the phone's contacts (another app's content providers), not the real ones: the
 * contacts provider's Data table (content://com.android.contacts/data) with a structured name row
 * for each contact, and the SIM card's address book (content://icc/adn, column "name"). It holds
 * the names the run gives (setNames; "sim:" before a name puts it on the SIM card) and answers a
 * query as a database does: the projection, selection and sort order given run on the table.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    public static final String SIM_AUTHORITY = "icc";

    /** The contacts' names, in the order they were added. */
    private static final List<String> sNames = new ArrayList<String>();

    /** The phone's contacts are now these names (a blank one is left out). */
    public static synchronized void setNames(String... names) {
        sNames.clear();
        for (String name : names) {
            if (!name.trim().isEmpty()) {
                sNames.add(name.trim());
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, mimetype TEXT, " + StructuredName.DISPLAY_NAME + " TEXT)");
        db.execSQL("CREATE TABLE adn (_id INTEGER PRIMARY KEY, name TEXT, number TEXT)");
        synchronized (ContactsProvider.class) {
            for (String name : sNames) {
                ContentValues row = new ContentValues();
                if (name.startsWith("sim:")) {
                    row.put("name", name.substring(4));
                    db.insert("adn", null, row);
                } else {
                    row.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
                    row.put(StructuredName.DISPLAY_NAME, name);
                    db.insert("data", null, row);
                }
            }
        }
        String table = SIM_AUTHORITY.equals(uri.getAuthority()) ? "adn" : "data";
        return new CursorWrapper(db.query(table, projection, selection, selectionArgs, null, null, sortOrder)) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

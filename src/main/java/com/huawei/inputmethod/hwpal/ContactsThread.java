package com.huawei.inputmethod.hwpal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The contacts synchronous thread.
 * 
 */
public class ContactsThread extends Thread
{
	/**
	 * The interface used to communicate with the PinIME thread.
	 */
	Handler mHandler;

	/**
	 * The context of the PinIME.
	 */
	Context mContext;

	private static final String TAG = "ContactsThread";

	DatabaseHelper dbHelper;

	private static final String DATABASE_NAME = "contacts.db";

	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_NAME = "contact_table";

	private static final String COLUMN_ID = "_id";

	private static final String COLUMN_NAME = "name";

	private static final String COLUMN_LEN = "len";

	private static final String COLUMN_FLAG = "flag";

	/**
	 * The state of the contact.
	 */
	private static final int CONTACT_STATE_TRUE = 1;

	/**
	 * A constant to indicate that the contacts are from the address book in the phone.
	 */
	private static final int PHONE_CONTACTS = 0;

	/**
	 * A constant to indicate that the contacts are from the address book in the SIM card.
	 */
	private static final int SIM_CONTACTS = 1;

	/**
	 * The interface used to invoke the APIs in the Engine.
	 */
	IBaiduEngineService mService;

	/**
	 * The IME object.
	 */
	PinyinIME mPinyinIME;

	/**
	 * Creates the contacts thread with the specified handler, context and interface.
	 * 
	 * @param handler
	 *            The interface used to communicate with the PinIME thread.
	 * @param ctx
	 *            The context of the PinIME.
	 * @param service
	 *            The interface used to invoke the APIs in the Engine.
	 */
	public ContactsThread(Handler handler, Context ctx, IBaiduEngineService service)
	{
		init(handler, ctx, service, null);
	}

	/**
	 * Creates the contacts thread with the specified context and interface.
	 * 
	 * @param ctx
	 *            The context of the PinIME.
	 * @param service
	 *            The interface used to invoke the APIs in the Engine.
	 */
	public ContactsThread(Context ctx, IBaiduEngineService service)
	{
		init(null, ctx, service, null);
	}

	/**
	 * Creates the contacts thread with the specified context and interface.
	 * 
	 * @param ctx
	 *            The context of the PinIME.
	 * @param service
	 *            The interface used to invoke the APIs in the Engine.
	 * @param ime
	 *            The IME object.
	 */
	public ContactsThread(Context ctx, IBaiduEngineService service, PinyinIME ime)
	{
		init(null, ctx, service, ime);
	}

	/**
	 * Initializes the handler, the context, the interface, the IME object and the database helper.
	 * 
	 * @param handler
	 *            The interface used to communicate with the PinIME thread.
	 * @param ctx
	 *            The context of the PinIME.
	 * @param service
	 *            The interface used to invoke the APIs in the Engine.
	 * @param ime
	 *            The IME object.
	 */
	private void init(Handler handler, Context ctx, IBaiduEngineService service, PinyinIME ime)
	{
		mHandler = handler;
		mContext = ctx;
		mService = service;
		mPinyinIME = ime;
		dbHelper = new DatabaseHelper(ctx);
	}

	/**
	 * Inserts a word into the database.
	 * 
	 * @param db
	 *            The SQLiteDatabase object.
	 * @param word
	 *            The word to be inserted into the database.
	 */
	public void insertDb(SQLiteDatabase db, String word)
	{
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_FLAG, CONTACT_STATE_TRUE);
		cv.put(COLUMN_NAME, word);
		// The length is stored so loadLocalContacts can return names ordered by length, which the
		// batching in run() depends on.
		cv.put(COLUMN_LEN, word.length());
		db.insert(TABLE_NAME, null, cv);
	}

	/**
	 * Loads the names of the contacts in the database.
	 * 
	 * @param db
	 *            The SQLiteDatabase object.
	 * @return The list of names in the database.
	 */
	public List<String> loadLocalContacts(SQLiteDatabase db)
	{
		Cursor c = db.query(TABLE_NAME, new String[]
		{ COLUMN_ID, COLUMN_NAME, COLUMN_LEN }, null, null, null, null, COLUMN_LEN + " ASC");
		List<String> list = new ArrayList<String>();
		try
		{
			if (c != null)
			{
				if (c.moveToFirst())
				{
					do
					{
						list.add(c.getString(c.getColumnIndex(COLUMN_NAME)));
					}
					while (c.moveToNext());
				}
			}
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * Deletes a word from the database.
	 * 
	 * @param db
	 *            The SQLiteDatabase object.
	 * @param word
	 *            The word to be deleted from the database.
	 */
	public void deleteDb(SQLiteDatabase db, String word)
	{
		// This removes every row with this name, including duplicates.
		db.delete(TABLE_NAME, COLUMN_NAME + "=?", new String[]
		{ word });
	}

	/**
	 * Updates the contacts in the database.
	 * 
	 * @param cr
	 *            The ContentResolver object.
	 * @param inType
	 *            The type of the contacts.
	 * @param words
	 *            The list of contacts should be updated in the database.
	 */
	void updateContacts(ContentResolver cr, int inType, Set<String> words)
	{
		Cursor cur = null;
		String column = "";
		switch (inType)
		{
			case PHONE_CONTACTS:
				column = ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME;
				String[] projection = new String[]
				{ ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME };
				// The string closes the quote opened by "mimetype='" in the query below. The upper
				// = lower test keeps only names whose letters have no case difference.
				String selection = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
						+ "' and upper(" + ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME
						+ ") = lower(" + ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + ")";
				String sortOrder = ContactsContract.Data._ID + " ASC";

				cur = cr.query(ContactsContract.Data.CONTENT_URI, projection, "mimetype='"
						+ selection, null, sortOrder);
				break;

			case SIM_CONTACTS:
				column = "name";
				try
				{
					// If this query throws NullPointerException, the set keeps only the phone
					// names gathered so far.
					cur = cr.query(Uri.parse("content://icc/adn"), null, null, null, null);
				}
				catch (NullPointerException ne)
				{
					return;
				}
				break;

			default:
				return;
		}

		try
		{
			if (cur != null)
			{
				if (cur.moveToFirst())
				{
					do
					{
						String word = cur.getString(cur.getColumnIndex(column));
						if (null != word)
						{
							// Names shorter than two characters are never sent to the engine. The
							// Set also merges names that appear in both phone and SIM contacts.
							if (word.length() >= 2)
							{
								words.add(word);
							}
						}
					}
					while (cur.moveToNext());
				}
			}
		}
		finally
		{
			if (cur != null)
			{
				cur.close();
			}
		}
	}

	/**
	 * The main function of the contacts thread.
	 */
	@Override
	public void run()
	{
		if (mHandler != null)
		{
			mHandler.sendMessage(mHandler.obtainMessage(SettingsActivity.MSG_CONTACTS_UPDATING));
		}
		// A failed import reports its failure alone, not the success after it.
		boolean imported = true;
		// Locking on the class lets only one sync, across all instances, touch the database and
		// engine at a time.
		synchronized (ContactsThread.class)
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (null == db)
			{
				return;
			}

			List<String> localList = loadLocalContacts(db);
			Set<String> set = new HashSet<String>();
			ContentResolver cr = mContext.getContentResolver();
			updateContacts(cr, PHONE_CONTACTS, set);
			updateContacts(cr, SIM_CONTACTS, set);

			db.beginTransaction();
			try
			{
				int inWords = 0;
				int inLen = -1;
				List<String> tempList = new ArrayList<String>();
				for (String word : localList)
				{
					// A stored name still present in the contacts is dropped from the set, so
					// afterwards the set holds only new names. A stored name that is gone is
					// deleted.
					if (!set.remove(word))
					{
						deleteDb(db, word);
						int len = word.length();
						// imDelLemma takes one length per call, so a batch is sent when the length
						// changes or 300 words build up. Example: lengths 2, 2, 3 send [a, b] with
						// length 2 when the third word arrives. Each batch's deletions are
						// committed before the engine is called.
						if ((inWords > 0 && inLen != len) || inWords >= 300)
						{
							db.setTransactionSuccessful();
							db.endTransaction();
							mService.imDelLemma(tempList, inLen);
							mService.imFlush();
							tempList.clear();
							inWords = 0;
							db.beginTransaction();
						}
						inLen = len;
						tempList.add(word);
						++inWords;
					}
				}

				if (inWords > 0 && inLen != -1)
				{
					db.setTransactionSuccessful();
					db.endTransaction();
					mService.imDelLemma(tempList, inLen);
					mService.imFlush();
				}

				// The transaction from before the loop is still open if nothing was deleted;
				// otherwise the last batch closed it.
				if (!db.inTransaction())
				{
					db.beginTransaction();
				}

				for (String word : set)
				{
					mService.imPutLemma(word, word.length());
					insertDb(db, word);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				mService.imFlush();
			}
			catch (RemoteException re)
			{
				imported = false;
				if (mHandler != null)
				{
					mHandler.sendMessage(mHandler.obtainMessage(SettingsActivity.MSG_CONTACTS_UPDATE_FAIL));
				}
			}
			finally
			{
				// After a RemoteException the open transaction ends without being marked
				// successful, so its changes roll back. Batches committed earlier stay.
				if (db.inTransaction())
				{
					db.endTransaction();
				}
			}
			db.close();
			localList.clear();
			set.clear();
		}

		if (mHandler != null && imported)
		{
			mHandler.sendMessage(mHandler.obtainMessage(SettingsActivity.MSG_CONTACTS_UPDATE_SUCCESS));
		}

		if (null != mPinyinIME && Settings.isContactsRefreshEnable())
		{
			mPinyinIME.resetUpdateFlag();
		}
	}

	/**
	 * The database helper class.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		/**
		 * Creates the database helper with the specified context.
		 * 
		 * @param ctx
		 *            The context of the PinIME.
		 */
		DatabaseHelper(Context ctx)
		{
			super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Creates the table named "contact_table".
		 * 
		 * @param db
		 *            The SQLiteDatabase object.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID
					+ " INTEGER PRIMARY KEY," + COLUMN_NAME + " TEXT," + COLUMN_LEN + " INTEGER,"
					+ COLUMN_FLAG + " INTEGER);");
		}

		/**
		 * Upgrades the database.
		 * 
		 * @param db
		 *            The SQLiteDatabase object.
		 * @param oldVersion
		 *            The old version of the database.
		 * @param newVersion
		 *            The new version of the database.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			// Any version change discards all stored names; the next run() then treats every
			// contact as new.
			db.execSQL("DROP TABLE IF EXISTS contact_table");
			onCreate(db);
		}
	}
}

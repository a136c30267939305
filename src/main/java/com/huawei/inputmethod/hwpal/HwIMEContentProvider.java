/*
 * Exposes a fixed table of sixteen files through a content provider so they can be read and
 * written as streams. onCreate maps indexes 0 to 15 to file names: the first fifteen live in the
 * app's files directory, and index 15 is the app's default shared preferences file. query lists
 * index, name and size. insert, update and bulkInsert overwrite a file chosen by name with the
 * supplied bytes. openFile returns a descriptor for an index, and delete removes one file or all
 * of them. After a bulk write, the preferences are read again and the bound engine service is
 * asked to reload.
 */
package com.huawei.inputmethod.hwpal;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

/**
 * 备份文件数据提供者，支持以文件流的方式读/写
 */
public class HwIMEContentProvider extends ContentProvider {
	private static boolean LOGV = false;

	private static String TAG = "com.huawei.inputmethod.hwpal.HwIMEContentProvider";
	/**
	 * Volatile because the connection callbacks set it while bulkInsert, which can run on another
	 * thread, reads it.
	 */
	private volatile IBaiduEngineService mIBaiduEngineService;
	private BaiduEngineServiceConnection sc;

	static class BackupFile implements BaseColumns {
		// 声明'content://'格式的内容URI
		public static final String CONTENT_URI = "content://com.huawei.inputmethod.hwpal/hwimefile";
		// 声明内容提供者支持的数据列
		public static final String FILE_NAME = "file_name";
		public static final String FILE_SIZE = "file_size";
		public static final String FILE_DATA = "file_data";
		public static final String _ID = "_id";
	}

	// 声明支持的URI
	private static final int BACKUP_FILES = 1;
	/**
	 * Code 0 is one file and 1 is the whole table; UriMatcher.NO_MATCH is -1, so 0 does not clash
	 * with it.
	 */
	private static final int BACKUP_FILE_ID = 0;
	private static final UriMatcher sURIMatcher;
	static {
		sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sURIMatcher.addURI("com.huawei.inputmethod.hwpal",
				"hwimefile", BACKUP_FILES);
		sURIMatcher.addURI("com.huawei.inputmethod.hwpal",
				"hwimefile/#", BACKUP_FILE_ID);
	}

	// 声明内容提供者支持的MIME类型
	private static final String BACKUP_FILES_TYPE = "vnd.android.cursor.dir/backup";
	private static final String BACKUP_FILE_TYPE = "vnd.android.cursor.item/backup";
	private static HashSet<String> sAppReadableColumnsSet;
	static {
		sAppReadableColumnsSet = new HashSet<String>();
		sAppReadableColumnsSet.add(BackupFile._ID);
		sAppReadableColumnsSet.add(BackupFile.FILE_NAME);
		sAppReadableColumnsSet.add(BackupFile.FILE_SIZE);
		sAppReadableColumnsSet.add(BackupFile.FILE_DATA);
	}

	// 定义ID,NAME数组
	private long[] fileIds;
	/**
	 * fileIds, fileNames and files are parallel arrays indexed by file id, and fileMaxId is the
	 * highest valid index.
	 */
	private String[] fileNames;
	private long fileMaxId;
	private File[] files;


	/**
	 * Deletes all backup files, or the single file given by <i>uri</i>.
	 * 
	 * @param uri
	 *            The full URI to the content provider.
	 * @param selection
	 *            Not used.
	 * @return int The number of files deleted.
	 * @throws IllegalArgumentException
	 *             if the incoming URI pattern or file id is invalid.
	 */

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		long id;
		int count = 0;
		// For an item URI, an id outside 0 to 15 throws; for the whole table, every index
		// including the preferences file is removed.
		int match = sURIMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			Log.v(TAG, "querying unknown URI: " + uri);
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		if (match == BACKUP_FILES) {
			// The count is the number of files that existed, not the result of delete().
			for (int i = 0; i <= fileMaxId; i++) {
				if (files[i].exists()) {
					count++;
					files[i].delete();
				}
			}
		} else {
			if (match == BACKUP_FILE_ID) {
				// parseId reads the last path segment, so .../hwimefile/3 selects index 3, Cz.bin.
				id = ContentUris.parseId(uri);
				if ((id < 0) || (id > fileMaxId)) {
					throw new IllegalArgumentException("bad file id: " + uri);
				}
				if (files[(int) id].exists()) {
					count++;
					files[(int) id].delete();
				}
			}
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Returns the MIME data type of the URI given as a parameter.
	 * 
	 * @param uri
	 *            The URI whose MIME type is desired.
	 * @return The MIME type of the URI.
	 * @throws IllegalArgumentException
	 *             if the incoming URI pattern is invalid.
	 */
	public String getType(Uri uri) {
		int match = sURIMatcher.match(uri);
		switch (match) {
		case BACKUP_FILES:
			return BACKUP_FILES_TYPE;
		case BACKUP_FILE_ID:
			return BACKUP_FILE_TYPE;
		default:
			Log.v(TAG, "calling getType on an unknown URI: " + uri);
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		// Mode "rw" sets both the read-only and write-only bits, which together make
		// MODE_READ_WRITE.
		int modeBits = 0;
		if (mode.contains("r")) {
			modeBits |= ParcelFileDescriptor.MODE_READ_ONLY;
		}
		if (mode.contains("w")) {
			modeBits |= ParcelFileDescriptor.MODE_WRITE_ONLY;
		}
		// Only the id range is checked here, not the URI pattern.
		long id = ContentUris.parseId(uri);
		if ((id < 0) || (id > fileMaxId)) {
			throw new FileNotFoundException("No files supported by provider at "
					+ uri);
		}
		// "t" truncates only an existing file; a missing file gets MODE_CREATE so that opening it
		// for writing creates it.
		if (files[(int) id].exists()) {
			if (mode.contains("t")) {
				modeBits |= ParcelFileDescriptor.MODE_TRUNCATE;
			}
		} else {
			modeBits |= ParcelFileDescriptor.MODE_CREATE;
			if (id == fileMaxId) {
				SharedPreferences sp = getContext().getSharedPreferences(
						"dummy",
						Context.MODE_PRIVATE);
				sp.edit().commit();
			}
		}
		return ParcelFileDescriptor.open(files[(int) id], modeBits);
	}

	/**
	 * 将数据写入对应名字的文件里面去
	 * 
	 * @param uri
	 *            The content:// URI of the insertion request.
	 * @param values
	 *            The file name and the data to write.
	 * @return The URI of the written file.
	 */

	public Uri insert(Uri uri, ContentValues values) {
		long originalId;

		if (sURIMatcher.match(uri) == UriMatcher.NO_MATCH) {
			Log.v(TAG, "querying unknown URI: " + uri);
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// The file is chosen by the name in values, not by the URI; the returned URI appends the
		// found index to the given one.
		originalId = internalInsert(values);
		Uri file = ContentUris.withAppendedId(uri, originalId);
		getContext().getContentResolver().notifyChange(file, null);
		return file;
	}

	/**
	 * 批量插入操作
	 */
	public int bulkInsert(Uri uri, ContentValues[] values) {
		if (sURIMatcher.match(uri) == UriMatcher.NO_MATCH) {
			Log.v(TAG, "querying unknown URI: " + uri);
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		int count = 0;
		if (values != null) {
			// Files are written in order, and an unknown name throws after the earlier files are
			// already replaced.
			for (ContentValues value : values) {
				internalInsert(value);
				count++;
			}
		}

		// The preferences file was written underneath them: read it again from the file.
		Settings.reloadSharedPref(getContext().getSharedPreferences(fileNames[15], Context.MODE_MULTI_PROCESS));

		try {
			// If the service is not yet connected, for example right after onCreate, the caller is
			// blocked once for 5000 ms; if it is still null, the reload is skipped.
			if (mIBaiduEngineService == null) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (mIBaiduEngineService != null) {
				mIBaiduEngineService.imReload();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}


		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Finds the index by exact name, for example "En.bin" gives 6. FileOutputStream truncates, so
	 * the file is replaced, and null data leaves it empty. An IOException becomes a
	 * RuntimeException, and finally closes the stream if the write failed first.
	 */
	private long internalInsert(ContentValues initialValues) {
		long fileID = -1;
		File file = null;
		String fileName = initialValues.getAsString(BackupFile.FILE_NAME);
		if (fileName == null) {
			throw new IllegalArgumentException(
					"file name error, file_name = " + fileName);
		}
		for (int i = 0; i <= fileMaxId; i++) {
			if (fileName.equals(fileNames[i])) {
				fileID = i;
				file = files[i];
				break;
			}
		}
		if (fileID == -1) {
			throw new IllegalArgumentException(
					"file name error, file_name = " + fileName);
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] data = initialValues
					.getAsByteArray(BackupFile.FILE_DATA);
			if (data != null) {
				out.write(data, 0, data.length);
			}
			// The stream is set to null after closing so that finally does not close it twice; an
			// error from this close is reported as a write failure.
			out.close();
			out = null;
		} catch (IOException e) {
			Log.i(TAG, "write file error, fileName = " + fileName);
			throw new RuntimeException("write file error, fileName = "
					+ fileName);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					/* ignore */
				}
			}
		}

		return fileID;
	}

	/**
	 * Initializes the file table and binds the engine service.
	 */

	public boolean onCreate() {
		// 15 is the highest index, not the count; there are sixteen entries.
		fileMaxId = 15;
		fileIds = new long[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
		fileNames = new String[] { "Bh.bin", "Cell.bin", "Cp.bin", "Cz.bin",
				"def.bin", "dlcell.bin", "En.bin", "Ft.bin", "Hz.bin",
				"sp10.ini", "sp26.ini", "sym.ini", "Ue.bin", "Uz.bin",
				"Wb.bin", getContext().getPackageName() + "_preferences" };

		files = new File[16];
		File baseDir = getContext().getFilesDir();
		// Stops before index 15, which is resolved to the shared preferences file instead of the
		// files directory.
		for (int i = 0; i < fileMaxId; i++) {
			files[i] = new File(baseDir, fileNames[i]);
		}
		files[15] = getContext().getSharedPrefsFile(fileNames[15]);

		sc = new BaiduEngineServiceConnection();
		Intent intent = new Intent();
		intent.setClass(getContext(), BaiduEngineService.class);
		// Binding is asynchronous; the service field is filled later in onServiceConnected.
		getContext().bindService(intent, sc, Context.BIND_AUTO_CREATE);
		return true;
	}

	public void onDestroy() {
		for (int i = 0; i <= 15; i++)
			files[i] = null;
		getContext().unbindService(sc);
	}

	/**
	 * Handles query requests from clients.
	 * 
	 * @throws IllegalArgumentException
	 *             if the incoming URI pattern or file id is invalid.
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		MatrixCursor matrixCursor = null;
		long id;

		int match = sURIMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			Log.v(TAG, "querying unknown URI: " + uri);
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// One row per index, with size 0 for a missing file, so the cursor always has sixteen
		// rows.
		if (match == BACKUP_FILES) {
			String[] columns = new String[] { BackupFile._ID,
					BackupFile.FILE_NAME, BackupFile.FILE_SIZE };
			matrixCursor = new MatrixCursor(columns);
			matrixCursor.moveToFirst();
			for (int i = 0; i <= fileMaxId; i++) {
				long size = 0;
				if (files[i].exists()) {
					size = files[i].length();
				}
				matrixCursor.addRow(new Object[] { fileIds[i], fileNames[i], size });
			}
		} else {
			if (match == BACKUP_FILE_ID) {
				id = ContentUris.parseId(uri);
				// An id outside 0 to 15 throws; otherwise one row with the index, name and current
				// size is returned.
				if ((id < 0) || (id > fileMaxId)) {
					throw new IllegalArgumentException("bad file id: " + uri);
				}
				String name = fileNames[(int) id];
				long size = 0;
				File file = files[(int) id];
				if (file.exists()) {
					size = file.length();
				}
				String[] columns = new String[] { BackupFile._ID,
						BackupFile.FILE_NAME, BackupFile.FILE_SIZE };
				matrixCursor = new MatrixCursor(columns);
				matrixCursor.moveToFirst();
				Object[] row = new Object[] { Long.valueOf(id), name,
						Long.valueOf(size) };
				matrixCursor.addRow(row);
			}
		}
		return matrixCursor;
	}

	/**
	 * Dummy implementation for file
	 */
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// The selection is ignored; this writes like insert and always reports one row.
		insert(uri, values);
		return 1;
	}

	/**
	 * Converts the binder into the service interface on connect and clears it on disconnect, so
	 * bulkInsert then skips the reload.
	 */
	public class BaiduEngineServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mIBaiduEngineService = IBaiduEngineService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mIBaiduEngineService = null;
		}
	}
}

package com.huawei.inputmethod.hwpal;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for backup and restore: the system creates the app's provider with its process,
 * and the system's backup app lists the provider's files, copies each out through openFile, and
 * gives copies back through bulkInsert. Nothing of the app's own work is done here.
 */
public class BackupApp {
    public static final String AUTHORITY = "com.huawei.inputmethod.hwpal";
    public static final Uri FILES = Uri.parse("content://" + AUTHORITY + "/hwimefile");

    private static Application sProviderApp;

    /** The app's provider, created once per application as its process starts. */
    public static void startProvider() {
        Application app = RuntimeEnvironment.getApplication();
        if (sProviderApp != app) {
            sProviderApp = app;
            ImeHost.startServices();
            Robolectric.buildContentProvider(HwIMEContentProvider.class).create(AUTHORITY);
            ImeHost.idle(100);
        }
    }

    /**
     * Lists the provider's files and copies each into dir as NAME; returns "NAME SIZE" per file,
     * the size the list gives.
     */
    public static List<String> backup(File dir) throws IOException {
        startProvider();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<String> listed = new ArrayList<String>();
        dir.mkdirs();
        try (Cursor cursor = resolver.query(FILES, null, null, null, null)) {
            for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
                Uri file = ContentUris.withAppendedId(FILES, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
                try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(resolver.openFileDescriptor(file, "r"))) {
                    Files.write(new File(dir, name).toPath(), in.readAllBytes());
                }
                listed.add(name + " " + cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
            }
        }
        return listed;
    }

    /** Gives every file of dir back in one bulkInsert, named by its file name; returns the count. */
    public static int restore(File dir) throws IOException {
        startProvider();
        File[] files = dir.listFiles();
        Arrays.sort(files);
        ContentValues[] values = new ContentValues[files.length];
        for (int i = 0; i < files.length; i++) {
            values[i] = new ContentValues();
            values[i].put("file_name", files[i].getName());
            values[i].put("file_data", Files.readAllBytes(files[i].toPath()));
        }
        int count = RuntimeEnvironment.getApplication().getContentResolver().bulkInsert(FILES, values);
        ImeHost.idle(100);
        return count;
    }
}

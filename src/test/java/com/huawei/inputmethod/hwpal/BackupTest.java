/*
 * Drives HwIMEContentProvider through BackupApp. The first test copies out the sixteen listed
 * files, then changes a preference and teaches the pinyin engine a word, and checks that giving
 * the copies back undoes both. The second checks which URIs, ids and inserts the provider refuses,
 * and that an accepted insert can be deleted again.
 */
package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.InputType;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// J18: backup and restore through HwIMEContentProvider, as the system's backup app uses it.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupTest {
    @Rule
    public TemporaryFolder mDir = new TemporaryFolder();

    /**
     * An item id the provider refuses below, while id 15 still gets an item type.
     */
    private static final Uri FILE_16 = Uri.parse(BackupApp.FILES + "/16");

    @Test
    public void restoreBringsBackThePreferencesAndTheEngineWords() throws Exception {
        ImeHost.installPack("pinyin");
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        File dir = mDir.getRoot();
        List<String> listed = BackupApp.backup(dir);
        assertEquals(16, listed.size());
        // The size the list reports for Hz.bin must equal the length of the bytes that openFile
        // gave out.
        assertTrue(listed.contains("Hz.bin " + new File(dir, "Hz.bin").length()));
        File hz = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Hz.bin");
        assertArrayEquals(Files.readAllBytes(hz.toPath()), Files.readAllBytes(new File(dir, "Hz.bin").toPath()));

        // Changes made after the backup: prediction is turned off and written back, and choosing 泥
        // for n i makes it the first candidate for n i.
        Settings.setPrediction(false);
        Settings.writeBack();
        host.touch("lang");
        host.touch("n");
        host.touch("i");
        host.touchCandidate("泥", false);
        host.touch("n");
        host.touch("i");
        assertEquals("泥", host.candidates().get(0));
        // Two deletes clear the typed n i before the restore.
        host.touch("delete");
        host.touch("delete");

        // All sixteen copies go back in one bulkInsert; prediction is on again and 你 leads n i
        // once more, so the restore replaced both the preferences and the learned word.
        assertEquals(16, BackupApp.restore(dir));
        assertTrue(Settings.getPrediction());
        host.touch("n");
        host.touch("i");
        assertEquals("你", host.candidates().get(0));
        host.finish();
    }

    @Test
    public void unknownUrisAndFileIdsAreRefused() throws Exception {
        BackupApp.startProvider();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals("vnd.android.cursor.dir/backup", resolver.getType(BackupApp.FILES));
        assertEquals("vnd.android.cursor.item/backup", resolver.getType(Uri.parse(BackupApp.FILES + "/15")));
        Uri other = Uri.parse("content://" + BackupApp.AUTHORITY + "/other");
        try {
            resolver.query(other, null, null, null, null);
            fail("unknown URI queried");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.query(FILE_16, null, null, null, null);
            fail("file id past the last queried");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.openFileDescriptor(FILE_16, "r");
            fail("file id past the last opened");
        } catch (FileNotFoundException expected) {
        }
        // A name the provider does not hold is refused, and no file of that name appears among the
        // app's files.
        ContentValues values = new ContentValues();
        values.put("file_name", "extra.bin");
        try {
            resolver.insert(BackupApp.FILES, values);
            fail("a file the provider does not hold written");
        } catch (IllegalArgumentException expected) {
        }
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "extra.bin").exists());
        values.put("file_name", "Uz.bin");
        values.put("file_data", "ni\t你\t3\n".getBytes("UTF-8"));
        // Uz.bin is a file the provider holds, so its insert is accepted and answered with item id
        // 13, the id the delete then uses to remove the file.
        assertEquals(Uri.parse(BackupApp.FILES + "/13"), resolver.insert(BackupApp.FILES, values));
        assertEquals(1, resolver.delete(Uri.parse(BackupApp.FILES + "/13"), null, null));
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Uz.bin").exists());
    }
}

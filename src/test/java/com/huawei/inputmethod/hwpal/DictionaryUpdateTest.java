package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.text.InputType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DictionaryUpdateTest {
    @After
    public void processEnds() {
        ImeHost.endProcess();
    }

    private static String message(ScreenHost screen, String touch) {
        screen.touch(touch);
        return screen.dialogTexts().get(1);
    }

    // J15: the dictionary cell on the server is checked, downloaded and installed; its words are
    // pinyin candidates, and a second check finds nothing newer.
    @Test
    public void dictionaryUpdateInstallsTheCell() throws Exception {
        ImeHost.installPack("pinyin");
        ScreenHost screen = ScreenHost.start(SettingsActivity.class);
        screen.touch("Dictionary");
        assertEquals("Update done.", message(screen, "Update dictionary"));
        assertTrue(screen.dialogsShown.toString().contains("Connecting…, Close], [Update dictionary, Updating…"));
        screen.touch("Close");
        assertEquals("The dictionary is up to date.", message(screen, "Update dictionary"));
        screen.finish();
        // The cell went to the app's own files, not to the storage card that other apps write.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "HwIME").exists());

        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        host.touch("lang");
        for (String key : "y u n j i s u a n".split(" ")) {
            host.touch(key);
        }
        assertTrue(host.candidates().contains("云计算"));
        host.finish();
    }

    private static void serve(File dir, String file, String cell) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
            out.write(cell.getBytes(StandardCharsets.UTF_8));
        }
    }

    // The version the engine reports for each kind of cell is the installed one: the popular
    // words' is apart from the dictionary's, and a newer dictionary on the server is offered again.
    @Test
    public void theInstalledVersionIsComparedWithTheServers() throws Exception {
        File dir = RuntimeEnvironment.getTempDirectory().create("updates").toFile();
        serve(dir, "dy.bcd", "cell\t100001\t2\tDictionary\nyun'ji'suan\t云计算\n");
        serve(dir, "df.bcd", "cell\t1000\t1\tPopular\nwang'hong\t网红\n");
        ScreenHost screen = ScreenHost.start(SettingsActivity.class);
        ImeHost.startUpdateServer(dir);
        screen.touch("Dictionary");
        assertEquals("Update done.", message(screen, "Update dictionary"));
        screen.touch("Close");
        assertEquals("Update done.", message(screen, "Update popular words"));
        screen.touch("Close");
        assertEquals("The dictionary is up to date.", message(screen, "Update popular words"));
        screen.touch("Close");
        serve(dir, "dy.bcd", "cell\t100001\t3\tDictionary\nhu'lian'wang\t互联网\n");
        assertEquals("Update done.", message(screen, "Update dictionary"));
        screen.touch("Close");
        assertEquals("The dictionary is up to date.", message(screen, "Update dictionary"));
        screen.finish();
    }

    // Without the server the connection error shows; without storage the storage error.
    @Test
    public void updateErrorsShowTheirMessages() throws Exception {
        ScreenHost screen = ScreenHost.start(SettingsActivity.class);
        UpdateServer.stop();
        screen.touch("Dictionary");
        assertEquals("The network cannot be reached.", message(screen, "Update dictionary"));
        screen.touch("Close");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("The storage card is missing or full.", message(screen, "Update popular words"));
        screen.finish();
    }
}

/*
 * Checks how phone and SIM contact names reach the pinyin engine: through the refresh on the IME's
 * first start, through the Settings import, through a ContactsThread sync run straight against the
 * engine service, and through an import whose engine service fails. The helpers either type pinyin
 * on the keyboard, query the engine directly, or read the names stored in contacts.db.
 */
package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.DeadObjectException;
import android.text.InputType;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.android.providers.contacts.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {
    @After
    public void processEnds() {
        ImeHost.endProcess();
    }

    private static List<String> pinyin(ImeHost host, String keys) {
        // Touches the language key until the switcher reports 65536, then touches each
        // space-separated key in turn; the candidates after the last key are returned.
        while (host.ime.getInputModeSwitcher().getInputLang() != 65536) {
            host.touch("lang");
        }
        for (String key : keys.split(" ")) {
            host.touch(key);
        }
        return host.candidates();
    }

    /** The IME's contacts refresh runs in its own thread: the user types once it is done. */
    private static void refreshDone() throws InterruptedException {
        // Joins every ContactsThread alive in this snapshot of threads; a finished one returns at
        // once, and one started after the snapshot is not waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ContactsThread) {
                thread.join();
            }
        }
    }

    // J12: the IME's first start puts the contacts into the user dictionary; a contact added later
    // comes in through the Settings import (shown for a Chinese locale).
    @Test
    @Config(qualifiers = "zh-rCN")
    public void contactNamesBecomePinyinCandidates() throws Exception {
        ImeHost.installPack("pinyin");
        ContactsProvider.setNames("张三");
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        refreshDone();
        // The first start's refresh has put 张三 in, and the flag asking for a refresh is cleared.
        assertTrue(pinyin(host, "z h a n g s a n").contains("张三"));
        assertFalse("refreshed", Settings.isNeedRefresh());
        host.finish();

        // 李四 is added after the first start, so only the Settings import can bring it in; the
        // dialog shows the success text.
        ContactsProvider.setNames("张三", "李四");
        ScreenHost screen = ScreenHost.start(SettingsActivity.class);
        screen.touch("Dictionary");
        screen.touch("Import contacts");
        assertEquals("[Import contacts, Contacts imported., Close]", screen.dialogTexts().toString());
        screen.finish();
        host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        assertTrue(pinyin(host, "l i s i").contains("李四"));
        host.finish();
    }

    private static List<String> candidates(IBaiduEngineService engine, String py) throws Exception {
        // Searches the engine service directly with the pinyin bytes and their letter count,
        // bypassing the keyboard, then takes the choice list for arguments 0 and 50.
        engine.imSearch(py.getBytes(), py.length());
        return engine.imGetChoiceStrList(0, 50);
    }

    private static List<String> stored() {
        List<String> names = new ArrayList<String>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("contacts.db").getPath(), null, 0);
        // Rows come sorted by name, so the expected lists below are in that order.
        try (Cursor c = db.query("contact_table", new String[] {"name"}, null, null, null, null, "name")) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        db.close();
        return names;
    }

    // A sync keeps the phone's and the SIM's names of two characters or more whose letters have
    // no case (merged), then removes from the engine and contacts.db the names that are gone, in
    // batches by length.
    @Test
    public void syncAddsNewNamesAndRemovesGoneOnes() throws Exception {
        ImeHost.startServices();
        IBaiduEngineService engine = IBaiduEngineService.Stub.asInterface(
                Robolectric.buildService(BaiduEngineService.class).create().get().onBind(new Intent()));
        // Of these seven names, sim:张三 merges with the phone's 张三, Tom has cased letters and 王 has
        // one character, so four names are kept.
        ContactsProvider.setNames("张三", "李四", "李明华", "sim:王五", "sim:张三", "Tom", "王");
        // run() is called rather than start(), so the sync finishes on the test thread before the
        // asserts.
        new ContactsThread(RuntimeEnvironment.getApplication(), engine).run();
        assertEquals("[张三, 李四, 李明华, 王五]", stored().toString());
        assertTrue(candidates(engine, "liminghua").contains("李明华"));

        // 李四 and 李明华 are gone now: they leave contacts.db and the engine, while 张三 and 王五 stay.
        ContactsProvider.setNames("张三", "sim:王五");
        new ContactsThread(RuntimeEnvironment.getApplication(), engine).run();
        assertEquals("[张三, 王五]", stored().toString());
        assertFalse(candidates(engine, "lisi").contains("李四"));
        assertFalse(candidates(engine, "liminghua").contains("李明华"));
        assertTrue(candidates(engine, "wangwu").contains("王五"));
        assertTrue("kept", candidates(engine, "zhangsan").contains("张三"));
    }

    // An import whose engine has gone (its process died) shows the failure, not a success after it.
    @Test
    @Config(qualifiers = "zh-rCN")
    public void aFailedImportShowsTheFailure() throws Exception {
        ImeHost.installPack("pinyin");
        ContactsProvider.setNames("张三");
        ScreenHost screen = ScreenHost.start(SettingsActivity.class);
        ((SettingsActivity) screen.activity()).mService = (IBaiduEngineService) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IBaiduEngineService.class}, (proxy, method, args) -> {
                    throw new DeadObjectException();
                });
        screen.touch("Dictionary");
        screen.touch("Import contacts");
        assertEquals("[Import contacts, Contacts could not be imported., Close]", screen.dialogTexts().toString());
        screen.finish();
    }
}

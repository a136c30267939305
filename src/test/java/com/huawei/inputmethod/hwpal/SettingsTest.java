package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.text.InputType;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void processEnds() {
        ImeHost.endProcess();
    }

    private static ScreenHost settings(String... touches) {
        ScreenHost screen = ScreenHost.start(SettingsActivity.class);
        for (String touch : touches) {
            screen.touch(touch);
        }
        return screen;
    }

    private static void type(ImeHost host, String keys) {
        for (String key : keys.split(" ")) {
            host.touch(key);
        }
    }

    // J13: prediction and keyboard height chosen on the screen; the IME started after it types
    // with them.
    @Test
    public void choicesOnTheScreenReachTheIme() throws Exception {
        ScreenHost screen = settings("Prediction", "Keyboard height", "seek:3", "OK");
        assertTrue(screen.texts().contains("Prediction [ ]"));
        screen.finish();

        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        type(host, "h e l");
        assertEquals("no word candidates", "[]", host.candidates().toString());
        assertEquals(host.ime.getResources().getDimensionPixelSize(R.dimen.keyboard_height_portrait_4),
                host.keyboard().getHeight());
        host.finish();
    }

    // The fuzzy pairs chosen reach the pinyin engine when the screen pauses.
    @Test
    public void fuzzyPairReachesThePinyinEngine() throws Exception {
        ImeHost.installPack("pinyin");
        settings("Input settings", "Fuzzy pinyin", "z/zh", "back", "back").finish();
        assertEquals(1, prefs().getInt("fuzzy_codes", 0));
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        while (host.ime.getInputModeSwitcher().getInputLang() != 65536) {
            host.touch("lang");
        }
        type(host, "z i");
        assertTrue("z also gives zh", host.candidates().contains("知"));
        host.finish();
    }

    // A cancelled height goes back to the old one; the live listener is the IME's keyboard.
    @Test
    public void keyboardHeightCancelledKeepsTheOldHeight() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        int height = host.keyboard().getHeight();
        ScreenHost screen = settings("Keyboard height", "seek:0");
        assertEquals("applied while the dialog is open", 1, Settings.getKHeight());
        screen.touch("Cancel");
        assertEquals(2, Settings.getKHeight());
        screen.finish();
        host.startInput();
        assertEquals(height, host.keyboard().getHeight());
        host.finish();
    }

    // The input languages screen: English checked and fixed. Settings writes the choices back
    // under the name it reads them by, so pinyin left out stays out of the language key's cycle.
    @Test
    public void languageChoicesAreReadUnderTheNameTheyAreWritten() throws Exception {
        ImeHost.installPack("pinyin");
        ScreenHost screen = settings("Input languages", "English", "Pinyin");
        assertEquals("[English [x], Pinyin [ ], Input languages]", screen.dialogTexts().toString());
        screen.finish();

        int pinyin = Settings.getLangIndexByCode(65536);
        // Without what the screen's check box stored, Settings' write-back alone is read.
        prefs().edit().remove("setting_lang_mode_key" + pinyin).commit();
        Settings.writeBack();
        ImeHost.endProcess();

        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        assertFalse(Settings.isLangUsing(pinyin));
        host.touch("lang");
        assertEquals(196608, host.ime.getInputModeSwitcher().getInputLang());
        host.finish();
    }

    // The customized first-run file's fuzzy pairs reach the codes Settings and the screen read.
    @Test
    public void customFuzzyPairsAreReadAsFuzzyCodes() throws Exception {
        File file = new File(android.os.Environment.getDataDirectory(), "/cust/prop/hwime.properties");
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write("fuzzy_pinyin_keys=0,3\n");
        }
        ImeHost.installPack("pinyin");
        try {
            ScreenHost screen = settings("Input settings", "Fuzzy pinyin");
            assertEquals(9, Settings.getFuzzyCodes());
            assertTrue(screen.dialogTexts().contains("n/l [x]"));
            screen.finish();
        } finally {
            file.delete();
        }
    }

    // With handwriting installed: the full-screen dialog and the handwriting-language list store
    // what Settings reads ("fullcvs", "hwlang"); the pen width entry opens its screen.
    @Test
    public void handwritingChoicesAreStoredForTheIme() throws Exception {
        PackageInfo pack = new PackageInfo();
        pack.packageName = LanguageManage.LANG_HW_NAME;
        pack.applicationInfo = new ApplicationInfo();
        pack.applicationInfo.packageName = pack.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pack);

        ScreenHost screen = settings("Handwriting screen");
        assertTrue(screen.dialogTexts().contains("Handwriting uses half of the screen now. Use the full screen?"));
        screen.touch("Full screen");
        assertTrue(prefs().getBoolean("fullcvs", false));
        screen.touch("Handwriting screen");
        assertTrue(screen.dialogTexts().contains("Handwriting uses the full screen now. Keep the full screen?"));
        screen.touch("Full screen");

        screen.touch("Handwriting language");
        screen.touch("Traditional Chinese (Hong Kong)");
        screen.touch("Handwriting");
        screen.touch("Pen width");
        assertTrue(screen.activity() instanceof HwPenWidthSetting);
        screen.finish();
        assertEquals(2, prefs().getInt("hwlang", 0));
    }

    // The mode bits Settings derives from the prediction setting.
    @Test
    public void languageModeCarriesThePredictionBit() {
        Settings.getInstance(RuntimeEnvironment.getApplication());
        Settings.setPrediction(true);
        assertEquals(0x10011100, Settings.getLanguageMode(65536));
        assertEquals(0x10033100, Settings.getLanguageMode(196608));
        Settings.setPrediction(false);
        assertEquals(0x10011200, Settings.getLanguageMode(65536));
        assertEquals(Settings.ENGLISH_INPUT_MODE, Settings.getLanguageMode(196608));
        Settings.releaseInstance();
    }
}

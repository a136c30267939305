/*
 * These tests check per-language rules without typing through the keyboard view. One test walks
 * every language LanguageManage lists, except the tag "hw". For each, it checks that the
 * language's mode maps to a layout named after its tag and that every single-letter key on that
 * layout sends a positive key code. Later tests load diacritic tables for given language ids,
 * check that the ZI engine turns Latin keys into Cyrillic text, and check that XT9 composes Korean
 * jamo into syllables and takes one back on delete.
 */
package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;

import com.huawei.inputmethod.hwpal.xt9latin.XT9LatinEngine;
import com.huawei.inputmethod.hwpal.zialphabetic.ZIAlphabeticEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J7: the rules under the other languages: keyboard by tag, diacritics, key mappings.
@RunWith(RobolectricTestRunner.class)
public class LanguageRulesTest {
    @Test
    public void everyLanguageHasItsOwnKeyboardWhoseLettersType() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        InputModeSwitcher switcher = host.ime.getInputModeSwitcher();
        Resources res = host.ime.getResources();
        for (LangData lang : LanguageManage.getAllLanguage()) {
            String tag = lang.tag.toLowerCase();
            if (tag.equals("hw")) {
                continue;
            }
            // The language id becomes a mode, and the switcher turns the mode into an XML layout
            // id. Comparing the resource entry name catches a language that maps to another
            // language's keyboard.
            int layout = switcher.mapModeToLayout(Settings.getLanguageMode(lang.langId));
            // Brazilian Portuguese has no keyboard of its own.
            assertEquals(tag.equals("br") ? "skb_qwerty_pt" : "skb_qwerty_" + tag, res.getResourceEntryName(layout));
            // The pool builds the keyboard at 480 by 320 so its rows and keys can be read.
            SoftKeyboard skb = SkbPool.getInstance().getSoftKeyboard(layout, layout, 480, 320, host.ime);
            for (int row = 0; row < skb.getRowNum(); row++) {
                for (int col = 0; col < skb.getKeyNum(row); col++) {
                    SoftKey key = skb.getKey(row, col);
                    String label = key.getKeyLabel();
                    // Only one-character letter labels are checked; space, shift and symbol keys
                    // are skipped. A code of zero or less would leave that letter typing nothing.
                    if (label.length() == 1 && Character.isLetter(label.charAt(0))) {
                        assertTrue(tag + " " + label, key.mKeyCode > 0);
                    }
                }
            }
        }
        // Hindi, Korean and Thai show their shifted letters on a keyboard of their own.
        switcher.switchModeForUserKey(InputModeSwitcher.USERKEY_SHIFT, false);
        // With shift on, 0x2A0000 maps to its own _n layout, while 0x60000 still maps to the plain
        // French layout.
        assertEquals(R.xml.skb_qwerty_ko_n, switcher.mapModeToLayout(Settings.getLanguageMode(0x2A0000)));
        assertEquals(R.xml.skb_qwerty_fr, switcher.mapModeToLayout(Settings.getLanguageMode(0x60000)));
        host.finish();
    }

    @Test
    public void diacriticsComeFromTheKeyboardsPopups() {
        Context context = RuntimeEnvironment.getApplication();
        DiacriticalKeyMapDream map = DiacriticalKeyMapDream.getInstance(context);
        // French and French (Canada) share French's table.
        map.loadDiacriticalByLanguage(458752);
        // The array holds the capital first, then the accented forms. A letter with no popup, such
        // as 'b', gives null rather than an empty array.
        assertEquals("Eéèêë", new String(map.getDiacriticalLetters(393216, 'e')));
        assertNull(map.getDiacriticalLetters(393216, 'b'));
        map.loadDiacriticalByLanguage(655360);
        assertEquals("Sß", new String(map.getDiacriticalLetters(655360, 's')));
    }

    @Test
    public void russianLettersFromLatinKeysThroughZi() throws Exception {
        // The ZI engine talks to a service, so the services start first. The idle lets the binding
        // connect before setLanguage is called.
        ImeHost.startServices();
        // Loading PlumCore brings in the natives the engines use.
        Class.forName("com.baidu.input.PlumCore");
        ZIAlphabeticEngine zi = new ZIAlphabeticEngine(RuntimeEnvironment.getApplication());
        ImeHost.idle(50);
        zi.setLanguage(786432);
        for (char key : "ghbdtn".toCharArray()) {
            zi.addKey(key);
        }
        // The result is the converted Cyrillic word, not the Latin keys pressed.
        assertEquals("привет", zi.getInputString());
    }

    @Test
    public void koreanJamoAreComposedBySyllable() throws Exception {
        Class.forName("com.baidu.input.PlumCore");
        // XT9 needs LanguageManage initialized before it is constructed.
        LanguageManage.initialize(RuntimeEnvironment.getApplication());
        XT9LatinEngine xt9 = new XT9LatinEngine(RuntimeEnvironment.getApplication(), 0x2A0000);
        // ㅎ ㅏ ㄴ ㄱ ㅡ ㄹ: the ㄴ ends the first syllable, ㄱ begins the next.
        for (char key : "\u1112\u1161\u1102\u1100\u1173\u1105".toCharArray()) {
            xt9.addKey(key);
        }
        assertEquals("한글", xt9.getInputString());
        // A vowel after ㄹ takes it into a syllable of its own.
        xt9.addKey('\u1175');
        assertEquals("한그리", xt9.getInputString());
        // The delete removes the ㅣ, so the ㄹ returns as the final consonant of 글.
        xt9.deleteKey();
        assertEquals("한글", xt9.getInputString());
    }
}

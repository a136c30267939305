/*
 * These tests cover languages that come from installed packs. Each test installs its packs before
 * starting the IME so they are in place at startup. The lang key then cycles through the installed
 * languages, and typing shows that each brings its keyboard and word list. The After method
 * finishes the host each test starts.
 */
package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// J7: the languages of the packs installed, with their keyboards and words; Zhuyin and Cangjie.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherLanguagesTest {
    private ImeHost mHost;

    /**
     * This is the input language id currently set in the switcher.
     */
    private int lang() {
        return mHost.ime.getInputModeSwitcher().getInputLang();
    }

    @After
    public void finish() {
        mHost.finish();
    }

    @Test
    public void packsBringTheirKeyboardAndWordsAndGoWhenRemoved() throws Exception {
        ImeHost.installPack("french");
        mHost = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        // One touch of the lang key moves from the start language to the installed pack's
        // language.
        mHost.touch("lang");
        assertEquals(0x60000, lang());
        assertEquals(R.xml.skb_qwerty_fr, mHost.softKeyboard().getSkbXmlId());
        mHost.type("b o n j");
        assertTrue(mHost.candidates().contains("bonjour"));
        mHost.touchCandidate("bonjour", false);
        assertEquals("bonjour ", mHost.text());

        ImeHost.installPack("russian");
        mHost.touch("lang");
        assertEquals(0xC0000, lang());
        mHost.type("п р и");
        assertTrue(mHost.candidates().contains("привет"));

        ImeHost.removePack("russian");
        // Removing the current language's pack falls back to 0x30000 and its English keyboard
        // without any touch.
        assertEquals(0x30000, lang());
        assertEquals(R.xml.skb_qwerty_en, mHost.softKeyboard().getSkbXmlId());
        assertEquals("the language key shows Russian no more", 0, Settings.getToggleLang());
        mHost.touch("lang");
        assertEquals("the cycle keeps French only", 0x60000, lang());
    }

    @Test
    public void aPackWithoutItsWordListStillTypesLetters() throws Exception {
        ImeHost.installPack("italian");
        mHost = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        mHost.touch("lang");
        // Letters and space still reach the field without a word list, so "ciao " is committed as
        // typed.
        mHost.type("c i a o space");
        assertEquals("ciao ", mHost.text());
    }

    @Test
    public void zhuyinAndCangjieKeysGiveChineseCandidates() throws Exception {
        ImeHost.installPack("zhuyin");
        ImeHost.installPack("cangjie");
        mHost = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        mHost.touch("lang");
        assertEquals(0x40000, lang());
        // The ˇ keys are tone marks, typed after each syllable's letters.
        mHost.type("ㄋ ㄧ ˇ ㄏ ㄠ ˇ");
        assertEquals("你好", mHost.candidates().get(0));
        // 你 takes the first three keys; the rest stay typed.
        mHost.touchCandidate("你", false);
        assertEquals("你ㄏㄠˇ", mHost.text());
        mHost.touchCandidate("好", false);
        assertEquals("你好", mHost.text());

        mHost.touch("lang");
        assertEquals(0x50000, lang());
        // The Cangjie keys stay in the text as typed until a candidate replaces all three.
        mHost.type("竹 手 戈");
        assertEquals("你好竹手戈", mHost.text());
        mHost.touchCandidate("我", false);
        assertEquals("你好我", mHost.text());
    }
}

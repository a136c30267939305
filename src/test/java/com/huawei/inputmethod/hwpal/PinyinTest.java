/*
 * These tests run pinyin input with the pinyin pack installed. startPinyin installs the pack,
 * starts the IME on a text field and touches lang once, so each test begins in language 65536. The
 * tests type through mHost, then read the composing text, candidates and spellings before touching
 * a candidate to commit. The last test skips the IME and binds the engine service directly. That
 * is why finish checks mHost for null.
 */
package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.text.InputType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// J5: pinyin with the pinyin pack installed.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinyinTest {
    private ImeHost mHost;

    private void type(String keys) {
        for (String key : keys.split(" ")) {
            mHost.touch(key);
        }
    }

    private ImeHost startPinyin() throws Exception {
        ImeHost.installPack("pinyin");
        mHost = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        mHost.touch("lang");
        // Asserting the language here makes a failed switch show up at once instead of as missing
        // candidates later.
        assertEquals(65536, mHost.ime.getInputModeSwitcher().getInputLang());
        return mHost;
    }

    @After
    public void finish() {
        if (mHost != null) {
            mHost.finish();
        }
    }

    @Test
    public void qwertyPinyinGivesChineseAndPredictions() throws Exception {
        ImeHost host = startPinyin();
        for (String key : "n i h a o".split(" ")) {
            host.touch(key);
        }
        // While composing, the field shows the syllables split with an apostrophe.
        assertEquals("ni'hao", host.text());
        assertTrue(host.candidates().contains("你好"));
        host.touchCandidate("你好", false);
        assertEquals("你好", host.text());
        // After a commit, the bar shows words predicted to follow the committed text.
        assertTrue("predictions follow", host.candidates().contains("吗"));
    }

    @Test
    public void nineKeyPinyinSplitsTheDigits() throws Exception {
        ImeHost host = startPinyin();
        host.swipe(true);
        assertEquals(R.xml.skb_9key_py, host.softKeyboard().getSkbXmlId());
        // On the phone keypad, 6 4 4 2 6 stands for n i h a o. The engine must split the digits
        // into syllables, and "ni" appears among the offered spellings.
        for (String key : "6 4 4 2 6".split(" ")) {
            host.touch(key);
        }
        assertTrue(host.spellings().contains("ni"));
        assertEquals("你好", host.candidates().get(0));
        host.touchCandidate("你好", false);
        assertEquals("你好", host.text());
    }

    @Test
    public void fuzzyPinyinAndMixedEnglishReachTheEngine() throws Exception {
        // Both preferences are committed before the host starts, so the engine reads them when it
        // opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("fuzzy_codes", 1).putBoolean("mix_cn_with_en", true).commit();
        startPinyin();
        type("z o n g g u o");
        assertTrue("z matches zh", mHost.candidates().contains("中国"));
        // Enter commits the raw letters without the syllable apostrophes.
        mHost.touch("enter");
        assertEquals("zongguo", mHost.text());
        type("h e l");
        // With mixing on, English words appear among the Chinese candidates.
        assertTrue(mHost.candidates().contains("hello"));
    }

    @Test
    public void unknownLettersDeleteOneByOneAndCandidatesPage() throws Exception {
        startPinyin();
        // "vvv" spells no syllable, so no candidates appear. The letters stay as composing text
        // and delete removes them one at a time.
        type("v v v");
        assertTrue(mHost.candidates().isEmpty());
        mHost.touch("delete");
        assertEquals("vv", mHost.text());
        type("delete delete");
        assertEquals("", mHost.text());

        type("s h i");
        CandidatesContainer bar = ImeHost.find(mHost.window(), CandidatesContainer.class);
        // Drawing lays out the candidate bar, which fills mPageStart. Entry 1 is the index of the
        // first candidate on page two.
        mHost.draw();
        int firstPageEnd = bar.mDecInfo.mPageStart.get(1);
        bar.findViewById(R.id.arrow_right_btn).performClick();
        assertEquals(1, bar.mCurrentPage);
        bar.findViewById(R.id.arrow_left_btn).performClick();
        assertEquals(0, bar.mCurrentPage);
        // Paging is only meaningful if the first page ends after its first entry and more choices
        // remain beyond it.
        assertTrue(firstPageEnd > 0 && bar.mDecInfo.mTotalChoicesNum > firstPageEnd);

        // The down arrow opens the full candidate grid. Back closes it and shows the keyboard
        // again.
        bar.findViewById(R.id.arrow_down_btn).performClick();
        GridViewContainer grid = ImeHost.find(mHost.window(), GridViewContainer.class);
        assertTrue(grid.isShown());
        mHost.back();
        assertTrue(!grid.isShown() && mHost.keyboard().isShown());
    }

    @Test
    public void chosenWordsAreLearned() throws Exception {
        startPinyin();
        type("n i");
        assertEquals("你", mHost.candidates().get(0));
        // Choosing the second candidate for "ni" makes it first the next time.
        mHost.touchCandidate("尼", false);
        type("n i");
        assertEquals("尼", mHost.candidates().get(0));
    }

    // The engine service answers no choice once its search is reset, nor one before the first.
    @Test
    public void noChoiceAfterTheSearchIsReset() throws Exception {
        // The service is built and bound with Robolectric and wrapped in its stub interface, so no
        // IME is involved.
        IBaiduEngineService engine = IBaiduEngineService.Stub.asInterface(
                Robolectric.buildService(BaiduEngineService.class).create().get().onBind(null));
        // The spelling is zero-terminated, and the length 2 passed with it excludes the
        // terminator.
        byte[] py = {'n', 'i', 0};
        assertTrue(engine.imSearch(py, 2) > 0);
        assertEquals("你", engine.imGetChoiceStr(0));
        // A negative index gives null rather than an error.
        assertNull(engine.imGetChoiceStr(-1));
        engine.imResetSearch();
        assertNull(engine.imGetChoiceStr(0));
        // After the reset, a choice type query answers -1.
        assertEquals(-1, engine.imGetChoiceType(0));
    }
}

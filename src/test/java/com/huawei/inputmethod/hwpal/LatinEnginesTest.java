package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.inputmethod.hwpal.t9latin.T9LatinEngine;
import com.huawei.inputmethod.hwpal.xt9latin.XT9LatinEngine;
import com.huawei.inputmethod.hwpal.zialphabetic.IZIAlphabeticEngineService;
import com.huawei.inputmethod.hwpal.zialphabetic.ZIAlphabeticEngine;
import com.huawei.inputmethod.hwpal.zialphabetic.ZIAlphabeticEngineService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J6: the word engines the engine flags may choose instead of XT9 (the IME's own tests run XT9).
@RunWith(RobolectricTestRunner.class)
public class LatinEnginesTest {
    private Context mContext;

    @Before
    public void loadEngines() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // The engines' natives come with the library PlumCore loads, as in the app.
        Class.forName("com.baidu.input.PlumCore");
    }

    @After
    public void processEnds() {
        ImeHost.endProcess();
    }

    @Test
    public void t9FindsWordsFromDigitsAndNothingForNoMatch() {
        T9LatinEngine t9 = new T9LatinEngine(mContext);
        List<String> candidates = null;
        for (char key : "43556".toCharArray()) {
            candidates = t9.addKey(key);
        }
        assertEquals("hello", candidates.get(0));
        assertEquals("world", t9.choose("hello").get(0));
        t9.reset();
        for (char key : "0000".toCharArray()) {
            candidates = t9.addKey(key);
        }
        assertTrue(candidates == null || candidates.isEmpty());
    }

    @Test
    public void ziFindsWordsThroughItsService() {
        ImeHost.startServices();
        ZIAlphabeticEngine zi = new ZIAlphabeticEngine(mContext);
        ImeHost.idle(50);
        zi.setLanguage(196608);
        List<String> candidates = null;
        for (char key : "hel".toCharArray()) {
            candidates = zi.addKey(key);
        }
        assertTrue(candidates.contains("hello"));
        assertTrue(candidates.contains("help"));
    }

    // A word with nothing to follow it leaves no candidates; a delete then has nothing to remove.
    @Test
    public void t9DeleteAfterAWordWithNoNextWords() {
        T9LatinEngine t9 = new T9LatinEngine(mContext);
        for (char key : "96753".toCharArray()) {
            t9.addKey(key);
        }
        t9.choose("world");
        assertTrue(t9.deleteKey().isEmpty());
    }

    // Keys the engine does not list as typed come first as their own entry; the word chosen after
    // them is the one the engine learns and predicts from.
    @Test
    public void xt9ChoosesTheWordPickedAfterTheTypedEntry() {
        LanguageManage.initialize(mContext);
        Settings.getInstance(mContext);
        XT9LatinEngine xt9 = new XT9LatinEngine(mContext);
        List<String> candidates = null;
        for (char key : "h3l".toCharArray()) {
            candidates = xt9.addKey(key);
        }
        assertEquals("h3l", candidates.get(0));
        assertTrue(candidates.contains("hello"));
        assertTrue(xt9.choose("hello").contains("world"));
    }

    // After the language is changed while a word is typed, a delete resets the word and the next
    // keys reach the engine again.
    @Test
    public void ziTakesKeysAgainAfterADeleteItRefused() {
        ImeHost.startServices();
        ZIAlphabeticEngine zi = new ZIAlphabeticEngine(mContext);
        ImeHost.idle(50);
        zi.setLanguage(196608);
        for (char key : "hel".toCharArray()) {
            zi.addKey(key);
        }
        zi.setLanguage(393216);
        zi.setLanguage(196608);
        zi.deleteKey();
        List<String> candidates = null;
        for (char key : "hel".toCharArray()) {
            candidates = zi.addKey(key);
        }
        assertTrue(candidates.contains("hello"));
    }

    // A language the service has no word list for is refused; the language stays.
    @Test
    public void ziServiceRefusesALanguageItHasNoListFor() throws Exception {
        IZIAlphabeticEngineService service = IZIAlphabeticEngineService.Stub.asInterface(
                Robolectric.buildService(ZIAlphabeticEngineService.class).create().get().onBind(null));
        assertFalse(service.setLanguage(7));
        assertEquals(3, service.getLanguage());
    }
}

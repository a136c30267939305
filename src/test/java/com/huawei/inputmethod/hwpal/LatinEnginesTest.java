package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.inputmethod.hwpal.t9latin.T9LatinEngine;
import com.huawei.inputmethod.hwpal.zialphabetic.ZIAlphabeticEngine;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
}

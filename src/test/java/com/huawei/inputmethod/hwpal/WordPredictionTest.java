/*
 * Sets the prediction and next-word preferences, starts the IME, types keys by name, and checks
 * the candidate list and the committed text.
 */
package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// J6: English word prediction through the word engine the engine flags choose.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordPredictionTest {
    private ImeHost mHost;

    private ImeHost start(boolean prediction, boolean nextWord) throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The preferences are written with commit before ImeHost.start, so they are already stored
        // when the IME starts.
        prefs.edit().putBoolean("Prediction", prediction).putBoolean("nextword", nextWord).commit();
        mHost = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        return mHost;
    }

    /**
     * Keys are named and split on single spaces, each touched in order, so "h e l" touches h, e,
     * then l.
     */
    private void type(String keys) {
        for (String key : keys.split(" ")) {
            mHost.touch(key);
        }
    }

    @After
    public void finish() {
        mHost.finish();
    }

    @Test
    public void qwertyWordsAreOfferedAndChosenWithASpace() throws Exception {
        start(true, true);
        type("h e l");
        assertTrue(mHost.candidates().contains("hello"));
        assertTrue(mHost.candidates().contains("help"));
        mHost.touchCandidate("hello", false);
        assertEquals("hello ", mHost.text());
        assertTrue("next words", mHost.candidates().contains("world"));

        type("q z x");
        // "qzx" matches no word, so the list must hold only the typed letters as one entry.
        assertEquals("no word matches: only the letters typed", "[qzx]", mHost.candidates().toString());
    }

    @Test
    public void noNextWordsWhenTheSettingIsOff() throws Exception {
        start(true, false);
        type("h e l");
        mHost.touchCandidate("hello", false);
        assertEquals("hello ", mHost.text());
        assertTrue(mHost.candidates().isEmpty());
    }

    @Test
    public void autoCorrectOffersWordsOneEditAway() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("auto_correct", true).commit();
        start(true, true);
        // "helo" misses one l and is one edit from "hello", which auto-correct must offer.
        type("h e l o");
        assertTrue(mHost.candidates().contains("hello"));
    }

    @Test
    public void nineKeyDigitsGiveWordsOrLettersByTap() throws Exception {
        start(true, true);
        // swipe(true) moves to the nine-key layout, where 4 3 5 5 6 are the keypad digits of h, e,
        // l, l and o.
        mHost.swipe(true);
        type("4 3 5 5 6");
        assertTrue(mHost.candidates().contains("hello"));
        // The first host is finished here so the second start can replace mHost, and the @After
        // method finishes that one.
        mHost.finish();

        start(false, true);
        type("4 4");
        // With prediction off the digits tap letters: 4 holds g, h and i, so two taps give h, and
        // the 1100 ms idle lets that choice be committed.
        ImeHost.idle(1100);
        assertEquals("multitap: two taps on 4 give h", "h", mHost.text());
    }
}

/*
 * Installs the Japanese pack, starts a host on a plain text field and switches language with the
 * lang key. It then types romaji keys one at a time and checks that choosing the kanji candidate
 * commits exactly that text to the field.
 */
package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// J6: Japanese through its engine when the Japanese pack is installed.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JapaneseTest {
    @Test
    public void romajiGivesKanaAndKanji() throws Exception {
        ImeHost.installPack("japanese");
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        host.touch("lang");
        // Checked before typing, so a failure here points at the language switch rather than at
        // conversion.
        assertEquals(0x100000, host.ime.getInputModeSwitcher().getInputLang());
        for (String key : "n i h o n".split(" ")) {
            host.touch(key);
        }
        assertTrue(host.candidates().contains("日本"));
        host.touchCandidate("日本", false);
        assertEquals("日本", host.text());
        host.finish();
    }
}

package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// J5: pinyin with the pinyin pack installed.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinyinTest {
    private ImeHost mHost;

    private ImeHost startPinyin() throws Exception {
        ImeHost.installPack("pinyin");
        mHost = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        mHost.touch("lang");
        assertEquals(65536, mHost.ime.getInputModeSwitcher().getInputLang());
        return mHost;
    }

    @After
    public void finish() {
        mHost.finish();
    }

    @Test
    public void qwertyPinyinGivesChineseAndPredictions() throws Exception {
        ImeHost host = startPinyin();
        for (String key : "n i h a o".split(" ")) {
            host.touch(key);
        }
        assertEquals("ni'hao", host.text());
        assertTrue(host.candidates().contains("你好"));
        host.touchCandidate("你好", false);
        assertEquals("你好", host.text());
        assertTrue("predictions follow", host.candidates().contains("吗"));
    }

    @Test
    public void nineKeyPinyinSplitsTheDigits() throws Exception {
        ImeHost host = startPinyin();
        host.swipe(true);
        assertEquals(R.xml.skb_9key_py, host.softKeyboard().getSkbXmlId());
        for (String key : "6 4 4 2 6".split(" ")) {
            host.touch(key);
        }
        assertTrue(host.spellings().contains("ni"));
        assertEquals("你好", host.candidates().get(0));
        host.touchCandidate("你好", false);
        assertEquals("你好", host.text());
    }
}

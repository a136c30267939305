package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinyinIMETest {
    @Test
    public void typesOnTheQwertyKeyboard() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        assertTrue(host.inputViewShown());
        for (String key : "h e l l o space shift w o r l d delete".split(" ")) {
            host.touch(key);
        }
        assertEquals("hello Worl", host.text());
    }
}

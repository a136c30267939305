package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HardwareKeyboardTest {
    private ImeHost mHost;

    @After
    public void finish() {
        if (mHost != null) {
            mHost.finish();
        }
    }

    /** The IME in the pack's language (the language key once), then a keyboard plugged in. */
    private ImeHost startWithKeyboard(String pack) throws Exception {
        if (pack != null) {
            ImeHost.installPack(pack);
        }
        mHost = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        if (pack != null) {
            mHost.touch("lang");
        }
        mHost.attachKeyboard();
        return mHost;
    }

    // J8: pinyin from a hardware keyboard, its candidates beside the cursor; Back reaches the app.
    @Test
    public void pinyinCandidatesFollowTheCursor() throws Exception {
        ImeHost host = startWithKeyboard("pinyin");
        assertTrue(Settings.hasHkb());
        assertFalse(PinyinIME.HW_USE_SOFT_BACK);
        assertFalse(host.inputViewShown());
        host.hardKeys("N I H A O");
        ListView floating = ImeHost.floatingCandidates();
        assertEquals("你好", ImeHost.items(floating).get(0));
        Rect window = ImeHost.deviceFrame(floating.getRootView());
        Rect cursor = host.cursorOnScreen();
        assertEquals(cursor.left, window.left);
        assertEquals(cursor.bottom, window.top);

        host.hardKeys("SPACE");
        assertEquals("你好", host.text());
        assertNull(ImeHost.floatingCandidates());
        host.hardKeys("DEL BACK");
        assertEquals("你", host.text());
        assertEquals(Arrays.asList("BACK"), host.passedToApp);
        assertTrue(host.activity.isFinishing());
    }

    // A tap or an arrow on the floating list while the pinyin typed has no candidates leaves it
    // as it is.
    @Test
    public void tapOrArrowOnTheFloatingListWithoutCandidates() throws Exception {
        ImeHost host = startWithKeyboard("pinyin");
        host.hardKeys("V");
        ListView floating = ImeHost.floatingCandidates();
        assertEquals(0, floating.getCount());
        long down = SystemClock.uptimeMillis();
        floating.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 0, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, 10, 0, 0));
        ImeHost.idle(200);
        host.hardKeys("DPAD_RIGHT DPAD_LEFT");
        assertEquals("v", host.text());
        assertTrue(ImeHost.floatingCandidates() != null);
    }

    // The arrows page the floating candidates, no further than the last page; space takes the
    // candidate at the top of the page shown, and the pinyin it leaves is searched.
    @Test
    public void arrowsPageTheFloatingCandidates() throws Exception {
        ImeHost host = startWithKeyboard("pinyin");
        host.hardKeys("N I H A O DPAD_RIGHT");
        ListView floating = ImeHost.floatingCandidates();
        int shown = floating.getChildCount();
        assertEquals(shown, floating.getFirstVisiblePosition());
        assertEquals(2 * shown, floating.getCount());
        host.hardKeys("DPAD_RIGHT");
        assertEquals(shown, floating.getFirstVisiblePosition());
        host.hardKeys("DPAD_LEFT");
        assertEquals(0, floating.getFirstVisiblePosition());
        host.hardKeys("DPAD_RIGHT SPACE");
        assertEquals("尼hao", host.text());
        assertEquals("好", ImeHost.items(ImeHost.floatingCandidates()).get(0));
    }

    // The German map swaps y and z; a dead key gives the accented vowel, or itself followed by
    // the letter where that has no accented form.
    @Test
    public void deadKeysAccentTheNextVowel() throws Exception {
        ImeHost host = startWithKeyboard("german");
        host.hardKeys("Y Z GRAVE A GRAVE X EQUALS E SHIFT_LEFT+EQUALS SHIFT_LEFT+A SEMICOLON");
        assertEquals("zyâ^xéÀö", host.text());
    }

    // Without a key map: shift and caps lock give capitals, shift the shifted symbols, alt the
    // keyboard's alt layer; keys the IME leaves reach the app.
    @Test
    public void shiftCapsAndAltInEnglish() throws Exception {
        ImeHost host = startWithKeyboard(null);
        host.hardKeys("H E L L O SPACE SHIFT_LEFT+W CAPS_LOCK O CAPS_LOCK R SHIFT_LEFT+1 ALT_LEFT+W DPAD_LEFT");
        assertEquals("hello WOr!1", host.text());
        assertEquals(Arrays.asList("SHIFT_LEFT", "CAPS_LOCK", "CAPS_LOCK", "SHIFT_LEFT", "ALT_LEFT", "DPAD_LEFT"),
                host.passedToApp);
    }

    // Every key map parses: the 47 keys of the standard layout, each with its characters.
    @Test
    public void everyKeyMapParses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LanguageManage.initialize(app);
        List<Integer> keys = new ArrayList<Integer>(Arrays.asList(KeyEvent.KEYCODE_GRAVE, KeyEvent.KEYCODE_MINUS,
                KeyEvent.KEYCODE_EQUALS, KeyEvent.KEYCODE_LEFT_BRACKET, KeyEvent.KEYCODE_RIGHT_BRACKET,
                KeyEvent.KEYCODE_BACKSLASH, KeyEvent.KEYCODE_SEMICOLON, KeyEvent.KEYCODE_APOSTROPHE,
                KeyEvent.KEYCODE_COMMA, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_SLASH));
        for (int key = KeyEvent.KEYCODE_0; key <= KeyEvent.KEYCODE_Z; key++) {
            if (key <= KeyEvent.KEYCODE_9 || key >= KeyEvent.KEYCODE_A) {
                keys.add(key);
            }
        }
        for (String tag : "ar bg cj de el fa hi ko mk ru th uk zy".split(" ")) {
            int lang = LanguageManage.getLangIdFromTag(tag);
            for (int key : keys) {
                KeyData kd = USBKeyboardManager.getKeyAttributes(app, lang, key);
                assertNotNull(tag + " " + key, kd);
                assertTrue(tag + " " + key, kd.getKeyChar() > ' ' && kd.getKeyShiftChar() > ' '
                        && kd.getCapsChar() > ' ');
            }
        }
        KeyData q = USBKeyboardManager.getKeyAttributes(app, LanguageManage.getLangIdFromTag("ru"), KeyEvent.KEYCODE_Q);
        assertEquals('й', q.getKeyChar());
        assertEquals('Й', q.getKeyShiftChar());
        assertEquals('Й', q.getCapsChar());
    }
}
